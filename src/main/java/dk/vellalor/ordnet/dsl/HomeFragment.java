/*
 * Shows the home feed page in a web view and intercepts the links tapped on that page. Three exact
 * addresses and one address prefix trigger a dialog that offers to open the link in an external
 * app. Any other link is treated as a word: the text after its first '=' is URL-decoded and passed
 * to the activity through onShowWord. When loading finishes, the page or an empty view is shown
 * depending on the web view's errorCode. Touching the activity's search field, or pressing its
 * search button on phones, opens the search tab. Sharing from this screen shares the app itself.
 */
package dk.vellalor.ordnet.dsl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import dk.vellalor.ordnet.dsl.WordFragment.OnShowWordListener;
import dk.vellalor.ordnet.lib.DSLWebView;
import dk.vellalor.ordnet.lib.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The host activity must be a MainActivity that implements both OnSearchListener and
 * OnShowWordListener. onAttach checks the two interfaces, and the other methods cast to
 * MainActivity.
 */
@SuppressLint("NewApi")
public class HomeFragment extends Fragment implements Shareable {
	
	private DSLWebView webView;
	private ProgressBar loader;
	private View empty;
	private EditText search;
	private OnSearchListener onSearchListener;
	private OnShowWordListener onShowWordListener;
	private Button btnSearch;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home, container, false);
		view.requestFocus();

		loader = (ProgressBar) view.findViewById(R.id.loader);
		
		// tablets hide the search bar and the watermark
		if(Utility.isTablet(getActivity())){
		
			View searchBar = view.findViewById(R.id.search_bar);
			searchBar.setVisibility(View.GONE);
			
			View watermark = view.findViewById(R.id.watermark);
			watermark.setVisibility(View.GONE);
			
		}
		
		webView = (DSLWebView) view.findViewById(R.id.webView);
		
		// A transparent background lets the layout behind the page show through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// setLayerType exists only from API 11, so older versions skip this call and keep their
		// default rendering.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// The web view callbacks run later on the main thread, after onActivityCreated has
				// set empty.
				empty.setVisibility(View.VISIBLE);			
				webView.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				// Returning true tells the WebView the link was handled here, so the current page
				// stays loaded. Only the encoding fallback below can return a different value.
				boolean returnValue = true;
				
				Log.d(HomeFragment.class.toString() + " " + WebViewClient.class.toString(), "URL loaded: " + url);
				
				if(url.compareTo("http://ordnet.dk/") == 0 
						|| url.compareTo("http://holbergsskrifter.dk/") == 0 
						|| url.compareTo("http://holbergsskrifter.no/") == 0 
						|| url.startsWith("http://meyersfremmedordbog.dk")){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.open_external_title)
					.setMessage(R.string.open_external_message)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							Intent webIntent = new Intent(Intent.ACTION_VIEW);									
							webIntent.setData(Uri.parse(url));							
							startActivity(webIntent);
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// do nothing
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
					
				}else{
					
					// Without any '=' in the URL, indexOf returns -1 and the whole URL is used.
					// For example, "...?q=sk%C3%B8n" yields "sk%C3%B8n", which is decoded to
					// "skøn". URLDecoder also turns '+' into a space.
					String word = url.substring(url.indexOf("=") + 1);
					
					try {
						
						Log.d(HomeFragment.class.toString(), "Load word : " + URLDecoder.decode(word, "UTF-8") + " with URL : " + url);
						
						// load word if it is a word
						
			        	onShowWordListener.onShowWord(URLDecoder.decode(word, "UTF-8"));

					} catch (UnsupportedEncodingException e) {
						
						// Every Java platform must support UTF-8, so this fallback to the default
						// WebViewClient handling is reached only if decoding reports that charset
						// as missing.
						returnValue = super.shouldOverrideUrlLoading(view, url);
					}
					
		        	
				}
				
	            return returnValue;	            
	        }
			
			@Override
			public void onPageFinished(WebView webView, String url) {
				
				Log.d(HomeFragment.class.toString(), "onPageFinished");
				
				loader.setVisibility(View.GONE);
				
				// Only an errorCode of exactly 200 shows the page. Any other value shows the empty
				// view instead.
				if(HomeFragment.this.webView.errorCode != 200){
					
        			empty.setVisibility(View.VISIBLE);
        			HomeFragment.this.webView.setVisibility(View.GONE);		
				
        		}else{
        			
        			empty.setVisibility(View.GONE);
        			HomeFragment.this.webView.setVisibility(View.VISIBLE);
        		}
			}
		});
		
		Log.d(MainActivity.class.toString(), "HomeFeed : " + Utility.getHomeFeed(getActivity()));
		
		webView.loadUrl(Utility.getHomeFeed(getActivity()));
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MainActivity)getActivity()).setMenuFavoriteIcon(false);
		((MainActivity)getActivity()).setMenuFavoriteVisible(false);
		((MainActivity)getActivity()).setMenuShareVisible(false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both interfaces are required here, because the click, touch and link handlers call into
		// the activity through both of them.
		if (!(activity instanceof OnSearchListener) || !(activity instanceof OnShowWordListener)) {
			throw new ClassCastException(activity.toString() + " must implement " + OnSearchListener.class.getSimpleName() + " interface.");
		}
		
		onSearchListener = (OnSearchListener) activity;
		onShowWordListener = (OnShowWordListener) activity;
		
		((MainActivity)getActivity()).setMenuFavoriteIcon(false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The search field belongs to the activity layout, so it is looked up only once the
		// activity has been created.
		search = (EditText)getActivity().findViewById(R.id.editTextSearch);
		
		search.setOnTouchListener(new OnTouchListener() {				
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Log.d("Home", "search.onTouch: " + event.getAction());
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
				
					// On phones the stored search term is cleared so the search tab opens empty.
					// Tablets keep the current term.
					if(!Utility.isTablet(getActivity())){

						Storage.setSearchTerm(getActivity(), "");
					}
					
					onSearchListener.onShowSearchTab();
				}				
				
				return true;
			}
		});

		// On tablets the search button is never looked up, so btnSearch stays null there.
		if(!Utility.isTablet(getActivity())){
			
			btnSearch = (Button)getActivity().findViewById(R.id.btnSearch);
						
			btnSearch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Storage.setSearchTerm(getActivity(), "");
					
					onSearchListener.onShowSearchTab();
				}
			});
		}
		
		// empty is also looked up in the activity, and the web view callbacks rely on it being set
		// here.
		empty = getActivity().findViewById(R.id.empty);
	}
	
	/**
	 * The home page has no word of its own to share, so the app is shared instead.
	 */
	@Override
	public void onShare() {
		
		Utility.shareThis(getActivity(), getString(R.string.share_app), getString(R.string.app_name), getString(R.string.share_app_messsage), true);
	}
}
