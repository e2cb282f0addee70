/*
 * Runs the word search screen: each edit of the search field starts a remote lookup, and the
 * result list, the search history and an empty-text view take turns on screen. The text watcher
 * calls onSearch, which picks the visible layer and starts a Search task. That task's
 * onPostExecute fills the result adapter and updates the empty text. The search field, clear icon
 * and search button belong to the activity's layout, not this fragment's, so onActivityCreated
 * must bind them before onResume and the watcher use them. Each typed term goes to Storage, and
 * onResume reapplies it and then any state left in preferences by restore.
 */
package dk.vellalor.ordnet.dsl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dk.vellalor.ordnet.lib.JSON;
import dk.vellalor.ordnet.lib.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchFragment extends Fragment {

   /**
    * Set from outside this class and read once by restore, which then sets it back to null.
    */
   public SharedPreferences preferences;
   private EditText        search;
   private ImageView       clearSearch;
   private TextWatcher     textWatcher;
   /**
    * The last word a Search was started for; onSearch starts no new task while the word equals it,
    * and its initial null makes the first call always search.
    */
   private String          previousText;
   /**
    * The task in progress, kept so the next search can cancel it.
    */
   private Search          searchTask;
   private WordFragment.OnShowWordListener onShowWordListener;
   private ArrayAdapter<String> adapterSearchResult, adapterHistory;
   private Button        btnSearch;
   private View          view;
   private View          headerView;
   /**
    * Whether open or close ran last; save stores it as the keyboard state.
    */
   private boolean       opened = false;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Kept in a field because onResume, onSearch, loadHistory and onPostExecute look up their
      // views in it.
      view = inflater.inflate(R.layout.search, container, false);
      // Search result
      if (adapterSearchResult == null) {
         // Built only once per fragment instance, so a recreated view is bound to the same adapter
         // and keeps the results already shown.
         List<String> list = new ArrayList<>();
         adapterSearchResult = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, list);
      }
      ListView searchResultList = (ListView) view.findViewById(R.id.searchResultList);
      searchResultList.setAdapter(adapterSearchResult);
      searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the keyboard before the word is shown; the history list below leaves it as it
            // is.
            close();
            String term = adapterSearchResult.getItem(position);
            onShowWordListener.onShowWord(term.trim());
         }
      });
      // Historic
      if (adapterHistory == null) {
         List<String> list = new ArrayList<>();
         adapterHistory = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, list);
      }
      ListView historicList = (ListView) view.findViewById(R.id.historicList);
      historicList.setAdapter(adapterHistory);
      historicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String term = adapterHistory.getItem(position);
            onShowWordListener.onShowWord(term.trim());
         }
      });
      headerView = view.findViewById(R.id.list_header);
      Button btnClear = (Button) headerView.findViewById(R.id.btnClear);
      btnClear.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            MainActivity.confirmClearHistoric(getActivity());
         }
      });
      // Add a new word...
      Button btnAddThisWord = (Button) view.findViewById(R.id.btnAddThisWord);
      btnAddThisWord.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Passes the raw field text, untrimmed.
            MainActivity.addThisWord(getActivity(), search.getText().toString());
         }
      });
      // Search text
      if (textWatcher == null) {
         // Created only once and attached only in onResume, so edits made before the first resume
         // trigger no search.
         textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               Log.d(SearchFragment.class.toString(), "onTextChanged: " + s);
                  // Show or hide the clear button
                  clearSearch.setVisibility((s == null || s.length() == 0) ? View.GONE : View.VISIBLE);
                  // Both branches pass the current text to onSearch; an empty text lets it show
                  // the history layer when that applies.
                  if (s != null) {
                     if (s.length() > 0)
                        onSearch(s.toString());
                     else
                        onSearch("");
                     // Store latest search text so it can be restored later
                     Storage.setSearchTerm(getActivity(), s.toString());
                  }
               }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               // Ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
               // Ignore
            }
         };
      }
      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // On a tablet the field is looked up inside the master view, otherwise anywhere in the
      // activity layout.
      if (Utility.isTablet(getActivity()))
         search = (EditText) getActivity().findViewById(R.id.master).findViewById(R.id.editTextSearch);
      else
         search = (EditText) getActivity().findViewById(R.id.editTextSearch);
      // Show word when pressing the search action of the keyboard
      search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search action pressed?
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               String word = v.getText().toString();
               if (!"".equals(word))
                  onShowWordListener.onShowWord(word);
            }
            // Consumes every editor action, not only the search action.
            return true;
         }
      });
      // Open keyboard when pressing the search text view
      search.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
               activity.onShowSearchTab();
               open();
            }
            // Forwards the touch to the field's own handling so cursor placement and selection
            // still work, and reports its result.
            return search.onTouchEvent(event);
         }
      });
      search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            Log.d(SearchFragment.class.toString(), "hasFocus: " + hasFocus + " " + v);

            // Focus drives the keyboard: gaining focus opens it and losing focus closes it.
            if (hasFocus)
               open();
            else
               close();
         }
      });
      // Show word, when pressing the search button
      btnSearch = (Button) getActivity().findViewById(R.id.btnSearch);
      btnSearch.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            String word = search.getText().toString().trim();
            if (!"".equals(word))
               onShowWordListener.onShowWord(word);
            // On a tablet the activity is cast to OnSearchListener, so an activity that does not
            // implement it fails here with a ClassCastException; the keyboard is closed only when
            // a word was actually shown.
            if (Utility.isTablet(getActivity())) {
               OnSearchListener onSearchListener = (OnSearchListener) getActivity();
               onSearchListener.onShowSearchTab();
               if (!"".equals(word))
                  close();
            }
         }
      });
      // Clear search text
      clearSearch = (ImageView) getActivity().findViewById(R.id.clearSearch);
      clearSearch.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ((MainActivity) getActivity()).onShowSearchTab();
            // Emptying the field fires the watcher, so onSearch("") runs and can bring back the
            // history layer.
            search.setText("");
            open();
         }
      });
      // Auto-hide keyboard when user scrolls
      final ListView searchResultList = (ListView) getActivity().findViewById(R.id.searchResultList);
      searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the start of a finger drag counts, not a fling; moving focus to the list also
            // makes the field lose focus.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
               close();
               searchResultList.requestFocus();
            }
         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Ignore
         }
      });
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The hosting activity must implement the listener, because the item clicks and the search
      // action call it directly.
      if (!(activity instanceof WordFragment.OnShowWordListener))
         throw new ClassCastException(activity.toString()
                                      + " must implement " + SearchFragment.class.getSimpleName()
                                      + "." + WordFragment.OnShowWordListener.class.getSimpleName() + " interface.");
      onShowWordListener = (WordFragment.OnShowWordListener) activity;
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // The listener is only set between onAttach and onDetach.
      onShowWordListener = null;
   }

   @Override
   public void onResume() {
      super.onResume();
      Log.d(SearchFragment.class.toString(), "onResume");
      // Uses the same rule as onSearch: the history layer shows only on a phone, with the history
      // setting on and an empty field; otherwise results show, plus the empty text while the
      // adapter is empty.
      View historyView = view.findViewById(R.id.historicLayer);
      View searchView = view.findViewById(R.id.searchResultList);
      View emptyView = view.findViewById(R.id.emptyTextView);
      // If historic is enabled
      if (!Utility.isTablet(getActivity())
          && Storage.settingsIsOn(getActivity(), Storage.PREFERENCE_HISTORIC_OPTION)
          && "".equals(search.getText().toString())) {
         historyView.setVisibility(View.VISIBLE);
         searchView.setVisibility(View.GONE);
         emptyView.setVisibility(View.GONE);
      } else {
         historyView.setVisibility(View.GONE);
         searchView.setVisibility(View.VISIBLE);
         if(adapterSearchResult.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
         }
         else {
            emptyView.setVisibility(View.GONE);
         }
         // Add a new word...
         showAddThisWord(search.getText().toString());
      }
      // Refreshes the history on every resume, because words may have been added to it while
      // another screen was shown.
      loadHistory();
      // The "historic" tag forces the history layer and skips reattaching the watcher, restoring
      // the term and taking focus.
      if (getTag().equals("historic")) {
         // View historic navigated from a search result
         historyView.setVisibility(View.VISIBLE);
         searchView.setVisibility(View.GONE);
         emptyView.setVisibility(View.GONE);
      } else {
         // Added before the stored term is applied below, so that setText triggers a search for
         // the restored term. Removed first, so that a resume does not add it twice.
         search.removeTextChangedListener(textWatcher);
         search.addTextChangedListener(textWatcher);
         // Show or hide the clear button
         clearSearch.setVisibility((search.getText().toString() == null || search.getText().toString().length() == 0) ? View.GONE : View.VISIBLE);
         Log.d("Search", search.getText().toString() + " " + Storage.getSearchTerm(getActivity()));
         // The comparison ignores case: a field holding "Hus" with "hus" stored keeps its text. A
         // different term is set, which fires the watcher and searches for it.
         if (!search.getText().toString().equalsIgnoreCase(Storage.getSearchTerm(getActivity()))) {
            Log.d("Search", "Got a new search term");
            search.setText(Storage.getSearchTerm(getActivity()));
            // Puts the cursor after the last character.
            search.setSelection(search.getText().length());
         }
         if (!getTag().equals("historic"))
            search.requestFocus();
         else
            // View historic navigated from a search result
            close();
         // The favorite and share menu items are hidden while searching.
         if( getActivity() != null) {
            ((MainActivity) getActivity()).setMenuFavoriteVisible(false);
            ((MainActivity) getActivity()).setMenuShareVisible(false);
         }
         // Runs last so a text and keyboard state saved with save override what was set above.
         restore();
      }
   }

   /**
    * Auto-save the current search text
    */
   public void save(SharedPreferences.Editor editor) {
      // Writes the two keys that restore reads back.
      editor.putString("search_text", search.getText().toString());
      editor.putBoolean("keyboard_opened", opened);
   }

   /**
    * Restore the saved search text and keyboard state
    */
   public void restore() {
      // Nothing is applied unless preferences was set; it is cleared at the end so later resumes
      // do not apply the saved state again.
      if (preferences != null) {
         Log.d(SearchFragment.class.toString(), "restore");
         String word = preferences.getString("search_text", "");
         // An empty saved text is not applied, and the historic view never takes the text.
         if (!"".equals(word) && !getTag().equals("historic")) {
            search.setText(word);
            search.setSelection(search.getText().length());
            ((MainActivity) getActivity()).setMenuFavoriteVisible(false);
            ((MainActivity) getActivity()).setMenuShareVisible(false);
         }
         if (!getTag().equals("historic")) {
            boolean open = preferences.getBoolean("keyboard_opened", false);
            if (open)
               open();
            else
               close();
         }
         preferences = null;
      }
   }

   public void loadHistory() {
      // Does nothing before onCreateView has built the adapter; otherwise it rebuilds the list
      // from Storage, newest entry first.
      if (adapterHistory != null) {
         adapterHistory.clear();
         for (String el : Storage.getHistoric(view.getContext())) {
            adapterHistory.add(el);
         }
         // Show or hide the clear button
         headerView.findViewById(R.id.btnClear).setVisibility(View.VISIBLE);
         if (adapterHistory.getCount() == 0)
            headerView.findViewById(R.id.btnClear).setVisibility(View.GONE);
         adapterHistory.notifyDataSetChanged();
      }
   }

   private void open() {
      // Asks for the soft keyboard, gives the field focus and shows its cursor; close hides the
      // keyboard and cursor but does not move focus.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(search, 0);
      Log.d("SearchFragment", "open");
      search.requestFocus();
      search.setCursorVisible(true);
      opened = true;
   }

   private void close() {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
      Log.d("SearchFragment", "close");
      search.setCursorVisible(false);
      opened = false;
   }

   private void showAddThisWord(String word) {
      View btnAddThisWord = view.findViewById(R.id.btnAddThisWord);
      // Only acts while the fragment is visible; otherwise the button keeps its earlier state.
      if (isVisible()) {
         // Only show the button for the "ddo" app
         if( !Utility.getShortenAppName(getActivity()).equals("ddo"))
            btnAddThisWord.setVisibility(View.GONE);
         else
         {
            // Shown by default, then hidden for a word shorter than two characters or containing a
            // space: "hus" keeps it, while "h" and "god dag" hide it.
            btnAddThisWord.setVisibility(View.VISIBLE);
            // Show add this word button, when the searched term does not contain any spaces
            // and is minimum 2 chars long
            if (word.length() < 2 || word.contains(" "))
               btnAddThisWord.setVisibility(View.GONE);
         }
      }
   }
   /**
    * Show the historic or the search results for the given word and start a remote search
    */
   public void onSearch(String word) {
      View historyView = view.findViewById(R.id.historicLayer);
      View searchView = view.findViewById(R.id.searchResultList);
      View emptyView = view.findViewById(R.id.emptyTextView);
      // If historic is enabled
      if (!Utility.isTablet(getActivity()) && "".equals(word) && Storage.settingsIsOn(getActivity(), Storage.PREFERENCE_HISTORIC_OPTION)) {
         historyView.setVisibility(View.VISIBLE);
         loadHistory();
         searchView.setVisibility(View.GONE);
         emptyView.setVisibility(View.GONE);
      } else {
         historyView.setVisibility(View.GONE);
         searchView.setVisibility(View.VISIBLE);
         // The empty text shows until the results arrive and onPostExecute updates it. The word
         // already searched runs no new search, so it keeps the text as its results left it.
         emptyView.setVisibility(word.equals(previousText) && adapterSearchResult.getCount() > 0 ? View.GONE : View.VISIBLE);
         // Add a new word...
         showAddThisWord(word);
      }
      // A new task starts only when the word changed and the view is not the historic one. Typing
      // "hu" then "hus" starts two tasks, and the first is cancelled. An empty word also searches
      // when it differs from the last one.
      if (!word.equals(previousText) && !getTag().equals("historic")) {
         previousText = word;
         // Cancel any running search and start a new one
         if (searchTask != null)
            searchTask.cancel(true);
         searchTask = new Search();
         searchTask.execute(word);
      }
   }

   /**
    * Inner class, so it reads the fragment's adapter, view and search field when it finishes.
    */
   public class Search extends AsyncTask<String, Void, List<String>> {

      @Override
      protected List<String> doInBackground(String... params) {
         // Stays null when no JSON arrives or a non-JSON exception is thrown, and onPostExecute
         // treats null as no connection.
         List<String> results = null;
         try {
            // Repeats the request once a second for as long as the response contains the server
            // error marker.
            while (true) {
               // The term is URI-encoded before it goes into the search URL.
               JSONArray json = JSON.getJsonFromURL(Utility.getSearchUrl(getActivity(), Uri.encode(params[0])));
               if (json != null) {
                  results = new ArrayList<>();
                  for (int i = 0; i < json.length(); i++)
                     results.add(json.getString(i));
               }
               // The array is copied into results before the error check, so a retried response is
               // also turned into a list.
               Log.d(SearchFragment.class.toString(), "Results : " + json);

               if (json != null && json.toString().contains("[\"Internal server error\"]")) {
                  // Wait a moment and try again
                  try {
                     Thread.sleep(1000);
                  } catch (InterruptedException e) {
                     // Cancelled by a newer search
                     return results;
                  }
               }
               // Any response without the marker, or no response, ends the loop.
               if (json == null || !json.toString().contains("[\"Internal server error\"]"))
                  return results;
            }
         } catch (JSONException e) {
            // Returns the entries read before the failing index, or null if none had been read
            // yet.
            return results;
         } catch (Exception e) {
            // Any other failure yields null, which onPostExecute reports as no internet
            // connection.
            return null;
         }
      }

      @Override
      protected void onPostExecute(List<String> results) {
         super.onPostExecute(results);
         // Always clears the old results first, so a failed search leaves the list empty.
         adapterSearchResult.clear();
         // Not offline?
         if (results != null)
            for (String result : results)
               adapterSearchResult.add(result);
         else {
            Log.d(SearchFragment.class.toString(), "No internet connection?");
            // The toast is skipped once the fragment has no activity.
            if( getActivity() != null)
               Toast.makeText(getActivity(), R.string.no_internet_connection_long, Toast.LENGTH_SHORT).show();
         }
         adapterSearchResult.notifyDataSetChanged();
         // Update empty text
         View emptyView = view.findViewById(R.id.emptyTextView);
         // A null result leaves the empty text as onSearch set it.
         if (results != null) {
            if (results.size() > 0)
               emptyView.setVisibility(View.GONE);
            else if (results.size() == 0 && !Utility.isTablet(getActivity())
                        && Storage.settingsIsOn(getActivity(), Storage.PREFERENCE_HISTORIC_OPTION)
                        && "".equals(search.getText().toString()))
               emptyView.setVisibility(View.GONE);
            else {
               emptyView.setVisibility(View.VISIBLE);
               // Add a new word...
               showAddThisWord(search.getText().toString());
            }
         }
      }
   }
}
