/*
 * Lists the stored favorite terms and hands a tapped term to the hosting activity through
 * OnShowWordListener. load runs a background task that reads the favorites from Storage and then
 * refills the adapter on the main thread. A load runs on every resume and after the list is
 * cleared. A header button clears every favorite after confirmation, and it is hidden while the
 * list is empty. onCreateView must run before a load finishes, because it creates the adapter and
 * header that onPostExecute uses.
 */
package dk.vellalor.ordnet.dsl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dk.vellalor.ordnet.dsl.WordFragment.OnShowWordListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends ListFragment {
	
	private TextView tvEmpty;
	private ArrayAdapter<String> adapter;
	private OnShowWordListener onShowWordListener;	
	private View headerView;
	/**
	 * Every image tag in the empty-list text becomes the same icon, whatever its source. Its
	 * bounds are set to its intrinsic size because a drawable with zero bounds is drawn at no size
	 * inside the text.
	 */
	private ImageGetter imgGetter = new ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = getResources().getDrawable(R.drawable.ic_no_favorite);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.favorites, container, false);
		view.requestFocus();
		
		List<String> items = new ArrayList<String>();
		// Backed by a mutable list so that onPostExecute can clear it and add to it.
		adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, items);
		setListAdapter(adapter);
		
		// header
		headerView = view.findViewById(R.id.list_header);
		TextView tv = (TextView) headerView.findViewById(R.id.listHeaderTitle);
		tv.setText(R.string.tab_favorite);
		// clear
		View clearBtn = headerView.findViewById(R.id.btnClear);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {				
				final Context context = getActivity();
				AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setTitle(context.getString(R.string.clearFavorites));
				// Not cancelable, so the dialog is dismissed only through one of its two buttons.
				dialog.setCancelable(false);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						context.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int buttonId) {
								Storage.clearFavorites(getActivity());
								// The reload finds no terms, so it empties the list and hides the
								// clear button.
								load();
							}
						});

				dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						context.getString(R.string.unconfirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.show();
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MainActivity)getActivity()).setMenuShareVisible(false);
		((MainActivity)getActivity()).setMenuFavoriteVisible(false);
		
		// Reloading on each resume picks up favorites added or removed while this fragment was not
		// shown.
		load();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		tvEmpty = (TextView)getActivity().findViewById(android.R.id.empty);		
		String emptyFavoritText = getResources().getString(R.string.empty_favorites);
		// The string is parsed as HTML with imgGetter, so its image tags become the no-favorite
		// icon inside the text.
		Spanned span = Html.fromHtml(emptyFavoritText, imgGetter, null);		
		tvEmpty.setText(span);
		
		// The search field may be missing from the activity layout, so the listener is attached
		// only when it is found.
		EditText search = (EditText)getActivity().findViewById(R.id.editTextSearch);
		if(search != null){
			
			search.setOnTouchListener(new View.OnTouchListener() {				
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN){
					
						MainActivity activity = (MainActivity) getActivity();
						activity.onShowSearchTab();
					}				
					
					// Returning true consumes every touch event, so the field never takes focus
					// itself. Only ACTION_DOWN opens the search tab.
					return true;
				}
			});
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof OnShowWordListener)) {
			throw new ClassCastException(activity.toString() + " must implement " + 
					FavoriteFragment.class.getSimpleName() + "." + 
					OnShowWordListener.class.getSimpleName() + " interface.");
		}
		
		onShowWordListener = (OnShowWordListener) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		onShowWordListener = null;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The header is a separate view, not a list header, so the clicked position indexes the
		// adapter directly.
		String term = adapter.getItem(position);
		onShowWordListener.onShowWord(term);
	}
	
	public void load() {
		
		Favorites task = new Favorites();
		// The activity is passed as the Context used by Storage. Each call starts its own task,
		// and each finishing task clears the list and refills it.
		task.execute(getActivity());
	}
	
	private class Favorites extends AsyncTask<Context, Void, List<String>> {
		
		@Override
		protected List<String> doInBackground(Context... params) {
			return Storage.getFavorites(params[0]);
		}
		
		@Override
		protected void onPostExecute(List<String> result) {			
			super.onPostExecute(result);
			
			adapter.clear();
			for (String term : result) {
				adapter.add(term);
			}
			
			// The button is first made visible and then hidden only for an empty result. For
			// example, 0 terms hides it and 3 terms shows it again after an earlier clear.
			headerView.findViewById(R.id.btnClear).setVisibility(View.VISIBLE);
			if(result.size() == 0){
				headerView.findViewById(R.id.btnClear).setVisibility(View.GONE);
			}
			
			adapter.notifyDataSetChanged();
		}
		
	}
	
}
