/*
 * Turns whatever a user or a link supplies (a plain word, a query string or a full address) into a
 * request URL, and reads the headword back out of a loaded page. getUrl cuts an address down to a
 * subid, id or q value and decodes it. Unless the result is already an http address, getUrl wraps
 * it in a query URL built from the server and app name that Utility returns; full addresses on
 * four known dictionary hosts get that same prefix instead. getWord takes the word from the q= or
 * query= parameter of the loaded URL, or else from the page HTML.
 */
package dk.vellalor.ordnet.dsl;

import android.content.Context;
import android.util.Log;

import dk.vellalor.ordnet.lib.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Word {

    public static String getUrl(Context context, String wordOrUrl) {
        Log.d(Word.class.toString(), "getUrl: " + wordOrUrl);
        boolean isSubId = false;
        boolean isId = false;
        // subid is searched before id because "subid=12" also matches "id=(\d+)". Once this loop
        // has cut the text down to "12", the id search finds nothing, so isId stays false. With
        // several matches the last one wins.
        Pattern p = Pattern.compile("subid=(\\d+)");
        Matcher m = p.matcher(wordOrUrl);
        while (m.find()) {
            wordOrUrl = m.group(1);
            isSubId = true;
            isId = false;
        }
        m = Pattern.compile("id=(\\d+)").matcher(wordOrUrl);
        while (m.find()) {
            wordOrUrl = m.group(1);
            isId = true;
        }

        // Example: "…?q=hus&app=android" becomes "hus". This step also runs after an id match, but
        // a string of digits holds no "q=".
        if (wordOrUrl.indexOf("q=") != -1) {
            wordOrUrl = wordOrUrl.substring(wordOrUrl.indexOf("q=") + "q=".length());
            if (wordOrUrl.indexOf("&") != -1) {
                wordOrUrl = wordOrUrl.substring(0, wordOrUrl.indexOf("&"));
            }
        }
        Log.d(Word.class.toString(), "isSubId: " + isSubId + " , isId: " + isId);

        // '+' becomes a space before decoding, so a literal plus sent as %2B still comes out of
        // decoding as '+'.
        wordOrUrl = wordOrUrl.replace("+", " ");
        Log.d(Word.class.toString(), "getUrl(2): " + wordOrUrl);
        try {
            String request = "q";
            // Example: "hund+og+kat" with no id match gives request "q", text "hund og kat", and
            // after re-encoding "<server>/<app>/query?q=hund+og+kat&app=android&version=<v>".
            if (isId)
                request = "id";
            else if (isSubId)
                request = "subid";
            try {
                wordOrUrl = URLDecoder.decode(wordOrUrl, "utf-8");
            } catch (IllegalArgumentException e) {
                // A '%' that starts no escape, as in "100%", is kept as typed.
            }
            if (!wordOrUrl.toLowerCase(Locale.US).startsWith("http://")){
                try {
                    wordOrUrl = String.format("%s/%s/query?%s=%s&app=android&version=%s", Utility.getServer(context), Utility.getShortenAppName(context), request, URLEncoder.encode(wordOrUrl, "utf-8"), Utility.getAppVersion(context));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // A full address on one of these hosts keeps its path and query, but its host part is
            // replaced by the same server/app prefix that the query URL uses.
            if (wordOrUrl.toLowerCase(Locale.US).startsWith("http://ordnet.dk")) {
                wordOrUrl = wordOrUrl.replace("http://ordnet.dk", String.format("%s/%s", Utility.getServer(context), Utility.getShortenAppName(context)));
            } else if (wordOrUrl.toLowerCase(Locale.US).startsWith("http://holbergordbog.dk")) {
                wordOrUrl = wordOrUrl.replace("http://holbergordbog.dk", String.format("%s/%s", Utility.getServer(context), Utility.getShortenAppName(context)));
            } else if (wordOrUrl.toLowerCase(Locale.US).startsWith("http://mothsordbog.dk/")) {
                wordOrUrl = wordOrUrl.replace("http://mothsordbog.dk", String.format("%s/%s", Utility.getServer(context), Utility.getShortenAppName(context)));
            } else if (wordOrUrl.toLowerCase(Locale.US).startsWith("http://meyersfremmedordbog.dk")) {
                wordOrUrl = wordOrUrl.replace("http://meyersfremmedordbog.dk", String.format("%s/%s", Utility.getServer(context), Utility.getShortenAppName(context)));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return wordOrUrl;
    }

    public static String getWord(String url, String webContent) {
        String tmpWord = "";
        try {
            String decodedUrl = URLDecoder.decode(url, "utf-8");
            Log.d("Word", "URL : " + decodedUrl);
            tmpWord = decodedUrl.substring(decodedUrl.indexOf("q=") + "q=".length());
            // When the decoded url has no "q=", indexOf gives -1 and the substring starts at index
            // 1, so the check on the raw url decides the branch. Example:
            // "…query?q=hus&app=android" yields "hus".
            if (!tmpWord.isEmpty() && url.indexOf("q=") != -1) {
                if (tmpWord.indexOf("&") != -1) {
                    tmpWord = tmpWord.substring(0, tmpWord.indexOf("&"));
                }
                tmpWord = tmpWord.replace("+", " ").trim();
            } else {
                // query= is cut from the decoded url, as q= is above.
                tmpWord = decodedUrl.substring(decodedUrl.indexOf("query=") + "query=".length());
                if (!tmpWord.isEmpty() && url.indexOf("query=") != -1) {
                    if (tmpWord.indexOf("&") != -1) {
                        tmpWord = tmpWord.substring(0, tmpWord.indexOf("&"));
                    }
                    tmpWord = tmpWord.replace("+", " ").trim();
                } else {
                    // Fall back to detecting the word in the HTML content
                    Pattern pattern = Pattern.compile("<span class=\"k\">.+?</span>", Pattern.DOTALL);
                    Matcher matcher = pattern.matcher(webContent);
                    if (matcher.find()) {
                        // substringBetween takes the text between the first '>' and the next '<',
                        // which is the span's text up to any nested tag.
                        tmpWord = StringUtils.substringBetween(matcher.group(), ">", "<");
                        tmpWord = tmpWord.replace("+", " ").trim();
                    } else {
                        pattern = Pattern.compile("<span class=\"hiddenTitle hiddenStructure\">.+?</span>", Pattern.DOTALL);
                        matcher = pattern.matcher(webContent);
                        if (matcher.find()) {
                            tmpWord = StringUtils.substringBetween(matcher.group(), ">", "<");
                            tmpWord = tmpWord.replace("+", " ").trim();
                        } else {
                            // No headword anywhere: an empty word
                            tmpWord = "";
                        }
                    }
                }

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If utf-8 decoding is refused, the whole trimmed url is returned as the word.
            tmpWord = url.trim();
        }
        return tmpWord;
    }
}
