/*
 * Shows one dictionary entry in a WebView, keeps track of the word shown, and routes taps on
 * links. Each load runs DownloadHTMLTask: Word.getUrl builds the request and Utility.getHTML
 * fetches it off the main thread. onPostExecute then renders the page, reads the headword with
 * Word.getWord, records it through setWord and refreshes the favorite icon. The WebViewClient
 * handles every link itself. onAttach must run before a download, since the task reads mActivity,
 * and onActivityCreated must run before updateFavoriteIcon, which needs the favorite button.
 */
package dk.vellalor.ordnet.dsl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import dk.vellalor.ordnet.lib.Utility;

public class WordFragment extends Fragment implements Shareable {

    /**
     * Made visible when a download returns an empty string.
     */
    private View empty;
    /**
     * Intent extra to know which word we've selected
     */
    public static final String EXTRA_WORD = "dk.vellalor.ordnet.dsl.WORD";
    /**
     * Webview where we show the definition
     */
    private WebView webView;
    /**
     * Favorite icon
     */
    private ImageButton favorite;
    /**
     * Flag to know whether the word has been loaded or not
     */
    private boolean loadedWord = false;
    /**
     * Activity this fragment is attached to
     */
    private Activity mActivity = null;
    public boolean mustBeRemoved = false;

    /**
     * Raw word as last set. getWord trims it on each read, and it starts empty, so
     * onActivityCreated skips the first load until a word is set.
     */
    private String word = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the empty view is taken from the inflated layout. The WebView and the favorite
        // button are looked up later through the activity in onActivityCreated.
        View v = inflater.inflate(R.layout.word, container, false);
        empty = v.findViewById(R.id.empty);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read by DownloadHTMLTask.doInBackground as the Context for Word.getUrl.
        mActivity = activity;
        Log.d(WordFragment.class.toString(), "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //We update the favorite icon every time we leave it
        updateFavoriteIcon();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(WordFragment.class.toString(), "WordFragment : onActivityCreated");
        // When no WebView is found, the client and the first load are skipped, but the favorite
        // button is still looked up and refreshed.
        webView = (WebView) getActivity().findViewById(R.id.webView);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.d(WordFragment.class.toString(), "onReceivedError: " + errorCode + " " + description + ", " + failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    Log.d(WordFragment.class.toString(), "shouldOverrideUrlLoading: " + url);

                    // Each of these five schemes goes to startApplication, which picks the target
                    // package from the prefix.
                    if (url.startsWith("ddo://") || url.startsWith("ods://")
                            || url.startsWith("moth://") || url.startsWith("ho://")
                            || url.startsWith("meyer://")) {
                        startApplication(url);
                    } else if (url.startsWith("mailto:")) {
                        // Example: "mailto:x?subject=Hej%20der" splits into the recipient "x" and
                        // "subject=Hej%20der", which decodes to the subject "Hej der". With no '?'
                        // the subject is empty.
                        String[] params = url.replace("mailto:", "").split("\\?");
                        String subject = params.length > 1 ? params[1].replace("subject=", "") : "";

                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setData(Uri.parse("mailto:"));
                        email.setType("text/plain");
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{params[0]});
                        email.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(subject).trim());
                        webView.getContext().startActivity(email);

                    } else if(url.startsWith(Utility.getWordUrl(getActivity())) || url.compareTo(Utility.getBaseUrl(getActivity())) == 0) {
                        //We have to check that the user agree to open
                        final String browserUrl = url;
                        // A link that starts with the word URL, or equals the base URL exactly,
                        // opens in an external browser only after the user confirms in this
                        // dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.open_external_title)
                                .setMessage(R.string.open_external_message)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                        myIntent.setData(Uri.parse(browserUrl));
                                        startActivity(myIntent);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Nothing
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        //Open this link
                        new DownloadHTMLTask().execute(url);
                    }
                    // Returning true for every URL means the WebView never follows a link by
                    // itself. Links that match none of the branches above are fetched through
                    // DownloadHTMLTask, so they pass through Word.getUrl like a typed word.
                    return true;
                }


            });
            // The first download runs only when a word is already set and setWord did not mark it
            // as the same word shown before.
            if (!"".equals(this.getWord()) && !loadedWord) {
                Log.d("WordFragment", "loadedWord : " + this.getWord());
                new DownloadHTMLTask().execute(this.getWord());
            }
            webView.setBackgroundColor(Color.TRANSPARENT); // don't show blank screen while loading
        }
        favorite = (ImageButton) getActivity().findViewById(R.id.favorite);
        updateFavoriteIcon();
    }

    /**
     * Method to update the favorite icon after word is loaded
     */
    public void updateFavoriteIcon() {
        // favorite must already be set, so this needs onActivityCreated to have run first. The
        // menu updates are skipped when the fragment has no activity.
        boolean isFavorite = Storage.isFavorite(getActivity(), this.getWord());
        Log.d("updateFavoriteIcon", this.getWord() + " is favorite: " + isFavorite);
        favorite.setBackgroundResource(isFavorite ? R.drawable.ic_favorite : R.drawable.ic_no_favorite);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setMenuFavoriteVisible(true);
            activity.setMenuFavoriteIcon(isFavorite);
            activity.setMenuShareVisible(true);
        }
    }

    @Override
    public void onShare() {
        // Spaces become '+' in the shared link. For example, "god dag" gives "<word
        // url>?query=god+dag", a form that Word.getWord reads back from its query= branch.
        String wordUrl = String.format("%s?query=%s", Utility.getWordUrl(getActivity()), getWord().replace(" ", "+"));
        String message = String.format(getString(R.string.share_word_message), getString(R.string.app_name), wordUrl);
        Utility.shareThis(getActivity(), getResources().getString(R.string.share), String.format(getResources().getString(R.string.share_word_subject), getWord()), message, false);
    }


    /**
     * Sets the current word, saves it in the history and refreshes the history list
     *
     * @param activity
     * @param newWord
     */
    public void setWord(FragmentActivity activity, String newWord) {
        Log.d(WordFragment.class.toString(), "setWord: " + newWord);
        // True when the new word matches the current one ignoring case, as with "Hus" after "hus".
        // In that case onActivityCreated skips its first download.
        this.loadedWord = this.getWord().equalsIgnoreCase(newWord);
        this.word = newWord;
        //Save in the history
        Storage.addWordToHistory(activity, this.getWord());
        // The history list is reloaded at once only when a fragment tagged "historic" exists.
        // Otherwise the word is just stored.
        SearchFragment historyFragment = (SearchFragment) activity
                .getSupportFragmentManager().findFragmentByTag("historic");
        Log.d(WordFragment.class.toString(), "Is it an historic ? " + (historyFragment != null));
        if (historyFragment != null) {
            historyFragment.loadHistory();
        }
    }

    /**
     * Asks the webview to load an html page
     *
     * @param url
     */
    public void loadURL(String url) {
        Log.d(WordFragment.class.toString(), "loadURL : " + url);
        // Null or empty input starts no task. Any other input runs the same task as
        // reloadWithWord, because Word.getUrl accepts both words and addresses.
        if (url != null && !"".equals(url)) {
            new DownloadHTMLTask().execute(url);
        }
    }

    public void reloadWithWord(String newWord) {
        Log.d(WordFragment.class.toString(), "reloadWithWord : " + newWord);
        if (newWord != null && !"".equals(newWord)) {
            new DownloadHTMLTask().execute(newWord);
        }
    }

    /**
     * Return the current url being loaded
     *
     * @return Url of the current page
     */
    public String getWordOrId() {
        // Returns the WebView's current URL, not the word. getWord is used only as the guard.
        return (this.getWord() != null) ? this.webView.getUrl() : "";
    }

    /**
     * Return the word currently being retrieved
     *
     * @return Current loaded word
     */
    public String getWord() {
        return word.trim();
    }

    /**
     * doInBackground builds the URL and fetches the page, and onPostExecute renders the result on
     * the main thread. The url field carries the built URL from the first step to the second.
     */
    private class DownloadHTMLTask extends AsyncTask<String, Integer, String> {
        private String url = null;

        @Override
        protected String doInBackground(String... wordOrUrls) {
            // Only the first argument is used, so each task loads exactly one word or address.
            url = Word.getUrl(mActivity, wordOrUrls[0]);
            Log.d(DownloadHTMLTask.class.toString(), "Try to load url : " + url);
            return Utility.getHTML(url);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty result counts as a failed load: the background stays transparent and
                // the empty view is shown.
                if (!"".equals(result)) {
                    // Replaces the transparent loading background with the normal colour once
                    // there is content.
                    webView.setBackgroundColor(getResources().getColor(R.color.bg_color));
                    // BASE_URL resolves relative links in the page, and the built url is passed as
                    // the history URL.
                    webView.loadDataWithBaseURL(getString(R.string.BASE_URL), result, "text/html", "utf-8", url);

                    //We look for the word to show it properly
                    String tmpWord = Word.getWord(url, result);

                    // fromHtml turns entities in the extracted text, such as "&amp;", into
                    // characters before the word is stored and added to history.
                    WordFragment.this.setWord(getActivity(), Html.fromHtml(tmpWord).toString());
                    updateFavoriteIcon();

                    Log.d("onPostExecute", "Loaded word : " + tmpWord);
                } else {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    empty.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }
    }

    public void startApplication(String word) {
        String pkName = "dk.vellalor.ordnet.ddo";
        String tmp;
        if (word.startsWith("ho://")) {
            pkName = "dk.vellalor.ordnet.ho";
            tmp = word.replace("ho://", "");
        } else if (word.startsWith("moth://")) {
            pkName = "dk.vellalor.ordnet.mo";
            tmp = word.replace("moth://", "");
        } else if (word.startsWith("ods://")) {
            pkName = "dk.vellalor.ordnet.ods";
            tmp = word.replace("ods://", "");
        } else if (word.startsWith("meyer://")) {
            pkName = "dk.vellalor.ordnet.mf";
            tmp = word.replace("meyer://", "");
        } else {
            tmp = word.replace("ddo://", "");
        }
        word = tmp.replace("?word=", "");

        // A null launch intent means no launchable app has this package, so the else branch offers
        // its store page instead of opening it.
        final Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkName);
        if (intent != null) {
            //We try to send the word to the activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(WordFragment.EXTRA_WORD, word);
            Log.d("Switching", "Settings up word : " + word);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.open_other_title)
                    .setMessage(R.string.open_other_message)
                    .setPositiveButton(R.string.open_it, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Nothing
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            //We might ask to the user to install the application
            final String pkgName = pkName;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.install_other_title)
                    .setMessage(R.string.install_other_message)
                    .setPositiveButton(R.string.install_it, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            showInMarket(pkgName);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Nothing
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void showInMarket(String pkgName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Interface called to show the word in this fragment
     */
    public interface OnShowWordListener {
        void onShowWord(String word);
    }
}
