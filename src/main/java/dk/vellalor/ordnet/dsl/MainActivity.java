/*
 * Hosts the dictionary's tabbed screen and routes word display, sharing, favourites, settings and
 * history clearing between its fragments. onStart builds the tabs once per instance. onPause
 * writes the tab position, the shown word and its URL to the default shared preferences, and
 * onResume reads them back. On phones a WordFragment tagged "word" replaces the tab content, while
 * on tablets a fixed pane tagged "WordFragment" is reloaded in place. The static lastWordFragment
 * is set by the tab listener when a tab is left with a word open, and onBackPressed reads it. The
 * menu kept from onCreateOptionsMenu lets fragments show or hide the share and favourite items,
 * except while settings or the add-word view covers the screen.
 */
package dk.vellalor.ordnet.dsl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import dk.vellalor.ordnet.lib.CompatTab;
import dk.vellalor.ordnet.lib.CompatTabListener;
import dk.vellalor.ordnet.lib.TabCompatActivity;
import dk.vellalor.ordnet.lib.TabHelper;
import dk.vellalor.ordnet.lib.TabHelperEclair;
import dk.vellalor.ordnet.lib.TabHelperHoneycomb;
import dk.vellalor.ordnet.lib.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainActivity extends TabCompatActivity implements OnSearchListener, WordFragment.OnShowWordListener
{
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it for null first.
     */
    private Menu menu;
    /**
     * An instance field, so a recreated activity, such as after a rotation, builds its tabs again;
     * it only stops repeated onStart calls on the same instance from adding tabs twice.
     */
    private boolean setup = false;
    /**
     * Static, so it outlives the activity instance. InstantiatingTabListener.onTabUnselected sets
     * it and onBackPressed consumes it.
     */
    private static WordFragment lastWordFragment = null;
    /**
     * Assigned in onStart; onResume and onPause use it directly, so they rely on onStart having
     * run first.
     */
    protected TabHelper tabHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Only a fresh start offers the launcher a shortcut; its "duplicate" extra keeps it from
        // adding a second one.
        if(savedInstanceState == null) addShortcut();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        if(!setup)
        {
            setup = true;
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The mask was saved by onPause from getChangingConfigurations. If it contains the
            // orientation bit, this start follows a rotation and the saved tab and word are kept.
            // Any other value, including the default 0 on first launch, resets to the first tab
            // with no word and an empty search term.
            if((preferences.getInt("orientation", 0) & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) Log.d(MainActivity.class.toString(), "Rotated");
            else
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tab_position", 0);
                editor.putString("showing_word", "");
                editor.commit();
                Storage.setSearchTerm(this, "");
            }
            
            // Create the tab helper
            tabHelper = getTabHelper();
            
            // Create tabs
            CompatTab homeTab = tabHelper.newTab("home").setIcon(R.drawable.ic_tab_home).setTabListener(new InstantiatingTabListener(this, HomeFragment.class));
            // Each tab gets its own listener, which creates the fragment on first selection under
            // the tab's tag; "search" and "favorite" are later looked up by those tags.
            CompatTab searchTab = tabHelper.newTab("search").setIcon(R.drawable.ic_tab_search).setTabListener(new InstantiatingTabListener(this, SearchFragment.class));
            CompatTab favoriteTab = tabHelper.newTab("favorite").setIcon(R.drawable.ic_tab_favorite).setTabListener(new InstantiatingTabListener(this, FavoriteFragment.class));
            CompatTab settingsTab = tabHelper.newTab("settings").setIcon(R.drawable.ic_tab_settings).setTabListener(new InstantiatingTabListener(this, SettingsFragment.class));
            
            // Use text instead of images if possible
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Utility.isTablet(this))
            {
                homeTab.setText(R.string.tab_home);
                searchTab.setText(R.string.tab_search);
                if(!Utility.isTablet(this)) favoriteTab.setText(R.string.tab_favorite);
                else favoriteTab.setText(R.string.tab_favorite_tablet);
                settingsTab.setText(R.string.tab_settings);
            }
            
            // Add the tabs to your tab helper
            tabHelper.addTab(homeTab);
            // The order fixes the positions home 0, search 1 and favorite 2, which other methods
            // hard-code: 1 for search and 0 for home.
            tabHelper.addTab(searchTab);
            tabHelper.addTab(favoriteTab);
            if(!Utility.isTablet(this))
            {
                // Phones get a settings tab at position 3; tablets reach settings from the menu
                // item that onCreateOptionsMenu shows instead.
                tabHelper.addTab(settingsTab);
            }
            else
            {
                // On tablets a separate TabHelperHoneycomb is set up, then onHistoryStateChanged
                // may add a "historic" tab as the fourth tab.
                TabHelperHoneycomb tab = new TabHelperHoneycomb(this); 
                tab.setUp();
                onHistoryStateChanged();
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        Intent intent = getIntent();
        // A word passed in the launching intent takes precedence over the state restored from
        // preferences.
        String switching_word = intent.getStringExtra(WordFragment.EXTRA_WORD);
        if(switching_word != null && !switching_word.isEmpty())
        {
            try
            {
                // The extra is URL-encoded UTF-8; for example "h%C3%A5b" decodes to "håb".
                switching_word = URLDecoder.decode(switching_word, "utf-8");
                // Passing false makes onShowWord mark the fragment mustBeRemoved, so Back closes
                // the activity instead of returning to the tabs.
                onShowWord(switching_word, false);
                // The extra is blanked on the activity's own intent so that a later onResume falls
                // through to the restore branch and does not reopen the word.
                intent.putExtra(WordFragment.EXTRA_WORD, "");
                Log.d("Switching", "Loaded with word : " + switching_word);
                Log.d("Switching", "" + intent.getExtras());
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            
            // Go to the tab the user was in
            int position = preferences.getInt("tab_position", 0);
            // Reselects the tab saved by onPause, which is position 0 after a non-rotation start
            // because onStart reset it.
            if(this.getTabHelper().getSelectedNavigationItem() != position) tabHelper.setSelectedNavigationItem(position);
            
            // After a rotation the fragment manager recreates the "word" fragment itself, so the
            // saved word is only shown when no such fragment exists.
            if(getSupportFragmentManager().findFragmentByTag("word") == null)
            {
                Fragment f = tabHelper.getCurrentFragment();
                if(f != null && f.getClass() == SearchFragment.class)
                {
                    SearchFragment sf = (SearchFragment) f;
                    // Hands the search fragment the same preferences that its save(editor) call
                    // wrote to in onPause.
                    sf.preferences = preferences;
                }
                
                // Show the word the user was at
                String word = preferences.getString("showing_word", "");
                if(word != null && !word.equals(""))
                {
                    // A non-empty saved URL is loaded through onShowWordWithURL; otherwise the
                    // word text goes through onShowWord, which puts it on the back stack.
                    String url = preferences.getString("word_url", "");
                    if(url != null && !url.equals("")) onShowWordWithURL(url);
                    else onShowWord(word);
                }
            }
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        
        // Store current tab
        editor.putInt("tab_position", tabHelper.getSelectedNavigationItem());
        
        // Store current search
        Fragment f = tabHelper.getCurrentFragment();
        if(f != null && f.getClass() == SearchFragment.class)
        {
            SearchFragment sf = (SearchFragment) f;
            sf.save(editor);
        }
        
        // Store the current showed word
        WordFragment fragment;
        // Tablets keep the word in a fixed pane tagged "WordFragment"; phones keep it in the tab
        // content under "word".
        if(Utility.isTablet(this)) fragment = (WordFragment) getSupportFragmentManager().findFragmentByTag("WordFragment");
        else fragment = (WordFragment) getSupportFragmentManager().findFragmentByTag("word");
        // The word and URL are saved only when the fragment is visible; otherwise both are
        // blanked, so onResume shows no word.
        if(fragment != null && fragment.isVisible())
        {
            editor.putString("showing_word", fragment.getWord());
            if(fragment.getWordOrId() != null) editor.putString("word_url", fragment.getWordOrId().trim()); 
            else editor.putString("word_url", ""); 
        }
        else
        {
            editor.putString("showing_word", "");
            editor.putString("word_url", "");
        }
        
        // Store the current orientation
        editor.putInt("orientation", getChangingConfigurations());
        
        // Save
        editor.commit();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu)
    {
        this.getMenuInflater().inflate(R.menu.activity_main, optionsMenu);
        // The same reference is used by setMenuFavoriteIcon and the visibility setters to change
        // items after inflation.
        this.menu = optionsMenu; /* This is for the star */

        // Only tablets show the settings item, since only phones get a settings tab.
        if(Utility.isTablet(this)) optionsMenu.findItem(R.id.menu_settings).setVisible(true);
        
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // Handle item selection
        if(item.getItemId() == R.id.menu_share)
        {
            // The menu items call the same handlers as the on-screen buttons, passing a null view,
            // which those handlers do not use.
            onShare(null);
        }
        else if(item.getItemId() == R.id.menu_favorite)
        {
            onFavorite(null);
        }
        else if(item.getItemId() == R.id.menu_settings)
        {
            onSettings(null);
        }
        
        return super.onMenuItemSelected(featureId, item);
    }
    
    public void addShortcut() { }
    
    @Override
    public void onBackPressed()
    {
        /* Word opened from an intent: close the activity */
        WordFragment wordF = (WordFragment) getSupportFragmentManager().findFragmentByTag("word");
        // mustBeRemoved is set when the word came from an intent, so Back leaves the app rather
        // than showing the tabs beneath.
        if(wordF != null && wordF.mustBeRemoved)
        {
            wordF.mustBeRemoved = false;
            finish();
        }
        else
        {            
            // A word left open on another tab is rebuilt on the search tab (position 1) from its
            // URL, and the field is then cleared so the next Back takes the normal path; a null
            // URL skips this.
            if(lastWordFragment != null)
            {
                String url = lastWordFragment.getWordOrId();
                
                if(url != null)
                {
                    this.getTabHelper().setSelectedNavigationItem(1);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, 0);
                    
                    WordFragment fragment = new WordFragment();
                    transaction.replace(android.R.id.tabcontent, fragment, "word");
                    // The commit is asynchronous, so the activity is attached by hand before
                    // loadURL, as in onShowWordWithURL.
                    fragment.onAttach(this);
                    fragment.loadURL(url);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    lastWordFragment = null;
                    return;
                }
            }
            
            // On tablets settings lie over the main view; closing them restores the share and
            // favourite items, which are shown only if the word pane holds a non-empty word.
            SettingsFragment sf = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("Settings");
            if(sf != null && sf.isAdded())
            {
                /* Settings added to the main view, we close settings */
                WordFragment wordFragment = (WordFragment) getSupportFragmentManager().findFragmentByTag("WordFragment");
                if(this.menu != null && wordFragment != null && !wordFragment.getWord().equals(""))
                {
                    this.menu.findItem(R.id.menu_share).setVisible(true);
                    this.menu.findItem(R.id.menu_favorite).setVisible(true);
                    wordFragment.updateFavoriteIcon();
                }
                super.onBackPressed();
            }
            else
            {
                /* Settings not added to the main view */
                AddWordFragment addWordFragment = (AddWordFragment) getSupportFragmentManager().findFragmentByTag("AddWordFragment");
                // The tablet add-word view hid the same items through addThisWord, so they are
                // restored here in the same way.
                if(addWordFragment != null && addWordFragment.isAdded())
                {
                    WordFragment wordFragment = (WordFragment) getSupportFragmentManager().findFragmentByTag("WordFragment");
                    if(this.menu != null && wordFragment != null && !wordFragment.getWord().equals(""))
                    {
                        this.menu.findItem(R.id.menu_share).setVisible(true);
                        this.menu.findItem(R.id.menu_favorite).setVisible(true);
                        wordFragment.updateFavoriteIcon();
                    }
                    super.onBackPressed();
                }
                else
                {
                    // With no overlay to close, Back first walks back through the web view's
                    // history and only then uses the default behaviour.
                    WebView webView = (WebView) findViewById(R.id.webView);
                    if(webView != null && webView.canGoBack()) webView.goBack();
                    else super.onBackPressed();
                }
            }
        }
    }
    
    @Override
    public void onShowSearchTab()
    {
        Log.d("onShowSearchTab", "onShowSearchTab");
        // Go to the tab
        if(getTabHelper().getSelectedNavigationItem() != 1) getTabHelper().setSelectedNavigationItem(1);
    }
    
    public void onHistoryStateChanged()
    {
        // Runs only on tablets: a "historic" tab is added as the fourth tab when the history
        // setting is on and removed when it is off.
        if(Utility.isTablet(this))
        {
            TabHelperEclair tabEclair = (TabHelperEclair) tabHelper;
            if(Storage.settingsIsOn(this, Storage.PREFERENCE_HISTORIC_OPTION))
            {
                // It uses the SearchFragment class under the tag "historic", which
                // onConfirmClearHistoric looks up to reload the list.
                CompatTab historicTab = tabHelper.newTab("historic").setIcon(R.drawable.ic_tab_search).setTabListener(new InstantiatingTabListener(this, SearchFragment.class));
                // Use text instead of images if possible
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Utility.isTablet(this)) historicTab.setText(R.string.tab_historic_tablet);
                tabEclair.addTab(historicTab);
            }
            else if(tabEclair.getGenericTab().getTabWidget().getChildCount() >= 3)
            {
                // If the historic tab is selected, the home tab is selected first so the selection
                // does not stay on the view being removed.
                if(tabHelper.getSelectedNavigationItem() == 3)
                {
                    tabHelper.setSelectedNavigationItem(0);
                }
                // Remove the 4th tab
                tabEclair.getGenericTab().getTabWidget().removeView(tabEclair.getGenericTab().getTabWidget().getChildTabViewAt(3));
            }
        }
    }
    
    @Override
    public void onShowWord(String term)
    {
        onShowWord(term, true);
    }
    
    /**
     * The transaction is always added to the back stack; false only marks the fragment
     * mustBeRemoved so Back finishes the activity.
     */
    public void onShowWord(String term, Boolean addToBackStack)
    {
        Log.d(MainActivity.class.toString(), "onShowWord: " + term);
        
        // On tablets the existing pane reloads the word; if there is no pane, nothing happens.
        if(Utility.isTablet(this))
        {
            FragmentManager fm = getSupportFragmentManager();
            Log.d("Frag", "" + getSupportFragmentManager().getFragments());
            WordFragment fragment = (WordFragment) fm.findFragmentByTag("WordFragment");
            Log.d(MainActivity.class.toString(), ">>>>>>>>>>>>>>>>>>>>>>>>>>>> TABLET : " + fragment);
            if(fragment != null)
            {
                fragment.reloadWithWord(term);
            }
        }
        else
        {
            // Go to the tab
            if(this.getTabHelper().getSelectedNavigationItem() != 1) this.getTabHelper().setSelectedNavigationItem(1);
            
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Animate the word
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, 0);
            WordFragment fragment = new WordFragment();
            transaction.replace(android.R.id.tabcontent, fragment, "word");
            // Add to the fragment backstack
            transaction.addToBackStack(null);
            if(!addToBackStack)
            {
                fragment.mustBeRemoved = true;
            }
            transaction.commit();
            // The word is set after commit with the activity passed in, because the fragment may
            // not be attached yet.
            fragment.setWord(this, term);
        }
    }
    
    public void onShowWordWithURL(String url)
    {
        Log.d(MainActivity.class.toString(), "onShowWordWithURL: " + url);
        
        // On tablets the URL goes to the existing pane, with no new transaction.
        if(Utility.isTablet(this))
        {
            WordFragment fragment = (WordFragment) getSupportFragmentManager().findFragmentByTag("WordFragment");
            Log.d(MainActivity.class.toString(), ">>>>>>>>>>>>>>>>>>>>>>>>>>>> TABLET : " + fragment);
            fragment.loadURL(url);
        }
        else
        {
            // Go to the tab
            if(this.getTabHelper().getSelectedNavigationItem() != 1) this.getTabHelper().setSelectedNavigationItem(1);
            
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Animate the word
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, 0);
            // A plain WordFragment: the fragment manager must be able to create it again after a
            // rotation.
            WordFragment fragment = new WordFragment();
            transaction.replace(android.R.id.tabcontent, fragment, "word");
            // Add to the fragment backstack
            transaction.addToBackStack(null);
            transaction.commit();
            // The commit is asynchronous: the fragment gets its activity now, as the download
            // resolves the URL with it.
            fragment.onAttach(this);
            fragment.loadURL(url);
        }
    }
    
    /* When starred */
    public void onFavorite(View view)
    {
        // Looks up the phone fragment first and replaces it with the tablet pane on tablets; with
        // no fragment the call does nothing.
        WordFragment wordF = (WordFragment) getSupportFragmentManager().findFragmentByTag("word");
        if(Utility.isTablet(this)) wordF = (WordFragment) getSupportFragmentManager().findFragmentByTag("WordFragment");
        
        if(wordF != null)
        {
            final String word = wordF.getWord();
            // Toggles the stored state: a word that is already a favourite is removed and value
            // becomes false, so both stars show ic_no_favorite.
            boolean value = Storage.isFavorite(this, word);
            // If already favorite
            if(value)
            {
                Storage.removeWord(this, word);
                value = false;
            }
            else
            {
                Storage.addWord(this, word);
                value = true;
            }
            // Update the star
            this.findViewById(R.id.favorite).setBackgroundResource(value ? R.drawable.ic_favorite : R.drawable.ic_no_favorite);
            
            // Update the star in the menu
            setMenuFavoriteIcon(value);
            
            // The favourites list is reloaded, if its tab was ever created, so it shows the
            // change.
            FavoriteFragment favF = (FavoriteFragment) this.getSupportFragmentManager().findFragmentByTag("favorite");
            if(favF != null) favF.load();
        }
    }
    
    /* When share button is clicked */
    public void onShare(View view)
    {
        // Tablets share from the word pane. Phones share the open word, or the home fragment when
        // the home tab (position 0) is selected, and do nothing otherwise.
        if(Utility.isTablet(this))
        {
            WordFragment fragment = (WordFragment) getSupportFragmentManager().findFragmentByTag("WordFragment");
            fragment.onShare();
        }
        else
        {
            Shareable f = (Shareable) getSupportFragmentManager().findFragmentByTag("word");
            if(f == null && getTabHelper().getSelectedNavigationItem() == 0) f = (Shareable) getSupportFragmentManager().findFragmentByTag("home");
            
            if(f != null)
            {
                f.onShare();
            }
        }
        
        return;
    }
    
    /**
     * When settings button is clicked
     * We create a new fragment of type Settings, whe put it in the main view and we show it
     * We don't display the favorite and share icon in the menu
     * If the settings are already shown, they are closed again
     * 
     * @param view
     */
    public void onSettings(View view)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        /* If a settings object is already there, we remove it */
        SettingsFragment settings = (SettingsFragment) fragmentManager.findFragmentByTag("Settings");
        // Closing detaches the fragment and pops the back-stack entry that opening added, then
        // restores the menu items if the word pane shows a word.
        if(settings != null && settings.isAdded())
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.detach(settings);
            fragmentTransaction.commit();
            fragmentManager.popBackStack();
            WordFragment wordF = (WordFragment) fragmentManager.findFragmentByTag("WordFragment");
            if(this.menu != null && wordF != null && !wordF.getWord().equals(""))
            {
                this.menu.findItem(R.id.menu_share).setVisible(true);
                this.menu.findItem(R.id.menu_favorite).setVisible(true);
                wordF.updateFavoriteIcon();
            }
        }
        else
        {
            settings = new SettingsFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Settings are added over main_view instead of replacing it, and the back-stack entry
            // lets Back close them, as onBackPressed does.
            fragmentTransaction.add(R.id.main_view, settings, "Settings");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            if(this.menu != null)
            {
                this.menu.findItem(R.id.menu_favorite).setVisible(false);
                this.menu.findItem(R.id.menu_share).setVisible(false);
            }
        }
    }
    
    public void setMenuFavoriteIcon(boolean value)
    {
        // Keeps the menu star in line with the on-screen star that onFavorite updates.
        if(this.menu != null) this.menu.findItem(R.id.menu_favorite).setIcon(value ? R.drawable.ic_favorite : R.drawable.ic_no_favorite);
    }
    
    public void setMenuFavoriteVisible(boolean value)
    {
        // Does nothing while settings or the tablet add-word view is shown, so fragments cannot
        // show items those views hid.
        SettingsFragment sf = (SettingsFragment) this.getSupportFragmentManager().findFragmentByTag("Settings");
        /* The settings is hiding the button */
        if(sf == null || !sf.isAdded())
        {
            AddWordFragment addWordFragment = (AddWordFragment) getSupportFragmentManager().findFragmentByTag("AddWordFragment");
            /* Not in add view */
            if(addWordFragment == null || !addWordFragment.isAdded())
            {
                if(this.menu != null)
                {
                    boolean wasVisible = this.menu.findItem(R.id.menu_favorite).isVisible();
                    this.menu.findItem(R.id.menu_favorite).setVisible(value);
                    // On tablets the argument is overridden: the item is visible only when the
                    // pane holds a non-empty word, and the star icon is refreshed when the item
                    // goes from hidden to visible.
                    if(Utility.isTablet(this))
                    {
                        WordFragment wordFrag = (WordFragment) this.getSupportFragmentManager().findFragmentByTag("WordFragment");
                        /* Not in unfound view */
                        if(wordFrag != null && !"".equals(wordFrag.getWord()))
                        {
                            if(!wasVisible)
                            {
                                wordFrag.updateFavoriteIcon();
                            }
                            this.menu.findItem(R.id.menu_favorite).setVisible(true);
                        }
                        else this.menu.findItem(R.id.menu_favorite).setVisible(false);
                    }
                }
            }
        }
    }
    
    public void setMenuShareVisible(boolean value)
    {
        // Follows the same rules as setMenuFavoriteVisible, except that no icon needs refreshing.
        SettingsFragment sf = (SettingsFragment) this.getSupportFragmentManager().findFragmentByTag("Settings");
        /* The settings is hiding the button */
        if(sf == null || !sf.isAdded())
        {
            AddWordFragment addWordFragment = (AddWordFragment) getSupportFragmentManager().findFragmentByTag("AddWordFragment");
            /* Not in add view */
            if(addWordFragment == null|| !addWordFragment.isAdded())
            {
                if(this.menu != null)
                {
                    this.menu.findItem(R.id.menu_share).setVisible(value);
                    if(Utility.isTablet(this))
                    {
                        WordFragment wordFrag = (WordFragment) this.getSupportFragmentManager().findFragmentByTag("WordFragment");
                        /* Not in unfound view */
                        if(wordFrag != null && !"".equals(wordFrag.getWord())) this.menu.findItem(R.id.menu_share).setVisible(true);
                        else this.menu.findItem(R.id.menu_share).setVisible(false);
                    }
                }
            }
        }
    }
    
    /**
     * The context must be a MainActivity, as it is cast to reach the fragment manager. After
     * clearing the stored history, both the tablet "historic" list and the "search" list are
     * reloaded if they exist.
     */
    public static void onConfirmClearHistoric(Context context, boolean ok)
    {
        if(context != null && ok) 
        {
            Storage.clearHistoric(context);
            MainActivity main = (MainActivity) context;
            SearchFragment historic = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("historic");
            if(historic != null) historic.loadHistory();
            
            SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("search");
            if(search != null) search.loadHistory();
        }
    }
    
    /**
     * The dialog cannot be cancelled, so one of its two buttons must be pressed. The choice
     * arrives later through onConfirmClearHistoric, and this method itself returns false.
     */
    public static boolean confirmClearHistoric(Context context) 
    {
        if(context != null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.clearHistoric));
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    MainActivity.onConfirmClearHistoric(context, true);
                    return;
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.unconfirm), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    MainActivity.onConfirmClearHistoric(context, false);
                    return;
                }
            });
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.show();
        }
        return false;
    }
    
    /**
     * Phones replace the tab content under the tag "add", which the tab listener pops when a tab
     * is reselected or left; tablets add the view over main_view as "AddWordFragment", which
     * onBackPressed and the menu setters check. The context must be a MainActivity so that its
     * menu can be reached.
     */
    public static void addThisWord(FragmentActivity context, String word)
    {
        Log.d(MainActivity.class.toString(), "Add the word : " + word + " to the dictionary please");
        
        AddWordFragment addWordFragment = new AddWordFragment();
        addWordFragment.setWordToAdd(word);
        
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        if(!Utility.isTablet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, 0);
        
        if(!Utility.isTablet(context)) transaction.replace(android.R.id.tabcontent, addWordFragment, "add"); /* Regular added view */
        else transaction.add(R.id.main_view, addWordFragment, "AddWordFragment"); /* Tablet added view */

        transaction.addToBackStack(null);
        transaction.commit();
        // Hide the favorite and share buttons while adding
        MainActivity main = (MainActivity) context;
        if(main.menu != null)
        {
            main.menu.findItem(R.id.menu_favorite).setVisible(false);
            main.menu.findItem(R.id.menu_share).setVisible(false);
        }
    }
    
    /**
     * Creates a tab's fragment on first selection with Fragment.instantiate and keeps it on the
     * tab; later selections reattach it and unselecting detaches it, so the fragment object
     * survives tab switches.
     */
    public static class InstantiatingTabListener implements CompatTabListener
    {
        private final Class<? extends Fragment> mClass;
        private final TabCompatActivity mActivity;
        
        public InstantiatingTabListener(TabCompatActivity activity, Class<? extends Fragment> cls)
        {
            mActivity = activity;
            mClass = cls;
        }
        
        public void onTabSelected(CompatTab tab, FragmentTransaction ft)
        {
            Fragment preInitializedFragment = tab.getFragment();
            if(preInitializedFragment == null)
            {
                Fragment fragment = Fragment.instantiate(mActivity, mClass.getName());
                tab.setFragment(fragment);
                // The fragment is added under the tab's tag, which is what lets other code find it
                // with findFragmentByTag.
                ft.add(android.R.id.tabcontent, fragment, tab.getTag());
            }
            else ft.attach(preInitializedFragment);
        }
        
        /**
         * Reselecting the current tab closes any word or add-word view on top of it, each by
         * detaching it and popping the back-stack entry it was added with; both are closed if both
         * exist.
         */
        public void onTabReselected(CompatTab tab, FragmentTransaction ft)
        {
            Fragment frag = mActivity.getSupportFragmentManager().findFragmentByTag("word");
            if(frag != null)
            {
                Log.d(MainActivity.class.toString(), "onTabReselected: word found");
                ft.detach(frag);
                mActivity.getSupportFragmentManager().popBackStack();
            }
            else Log.d(MainActivity.class.toString(), "onTabReselected: word not found");
            frag = mActivity.getSupportFragmentManager().findFragmentByTag("add");
            if(frag != null)
            {
                Log.d(MainActivity.class.toString(), "onTabReselected: addThisWord found");
                ft.detach(frag);
                mActivity.getSupportFragmentManager().popBackStack();
            }
            else Log.d(MainActivity.class.toString(), "onTabReselected: addThisWord not found");
        }
        
        /**
         * Leaving a tab detaches its fragment, records any open word for onBackPressed, and
         * removes the word and add-word views together with their back-stack entries.
         */
        public void onTabUnselected(CompatTab tab, FragmentTransaction ft)
        {
            Fragment preInitializedFragment = tab.getFragment();
            if(preInitializedFragment != null)
            {
                
                ft.detach(preInitializedFragment);
            }
            
            // We take a look if the word is loaded
            Fragment frag = mActivity.getSupportFragmentManager().findFragmentByTag("word");
            if(frag != null)
            {
                Log.d(MainActivity.class.toString(), "onTabUnselected: word found");
                // Kept so that Back on the next tab can reopen this word from its URL.
                lastWordFragment = (WordFragment) frag;
                // And we remove it and restore the back stack
                ft.detach(frag);
                mActivity.getSupportFragmentManager().popBackStack();
            }
            else
            {
                lastWordFragment = null;
            }

            // We take a look if there is the addThisWord
            frag = mActivity.getSupportFragmentManager().findFragmentByTag("add");
            if(frag != null)
            {
                Log.d(MainActivity.class.toString(), "onTabUnselected: add found");
                // And we remove it and restore the back stack
                ft.detach(frag);
                mActivity.getSupportFragmentManager().popBackStack();
            }
            else Log.d(MainActivity.class.toString(), "onTabUnselected: add not found");
        }
    }
}
