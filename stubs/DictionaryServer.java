package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the dictionary server that the app reads (live search, entry pages, home feed) and
 * for the new-word form it posts to. It serves the small word list of stubs/words.tsv (id, headword,
 * definition) on 127.0.0.1 port 80. The app's strings point at it as http://localhost, and the
 * form's host resolves here through the hosts file stubs/hosts.
 */
public class DictionaryServer {

	/**
	 * Each form posted to the new-word form, its fields in the order received.
	 */
	public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static HttpServer server;
	private static List<String[]> words;

	/**
	 * Starts the server once; a second call while it runs does nothing.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		words = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs", "words.tsv"), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				words.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ddo/livesearch", DictionaryServer::liveSearch);
		server.createContext("/ddo/query", DictionaryServer::entry);
		server.createContext("/ddo/forside", DictionaryServer::homeFeed);
		server.createContext("/arkiv/nyeord/submitform.php", DictionaryServer::newWordForm);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** ?text=T&amp;size=N: a JSON array of at most N headwords that start with T, ignoring case. */
	private static void liveSearch(HttpExchange exchange) throws IOException {
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
		String text = query.getOrDefault("text", "").toLowerCase(Locale.ROOT);
		int size = Integer.parseInt(query.getOrDefault("size", "10"));
		StringBuilder json = new StringBuilder("[");
		int count = 0;
		for (String[] word : words) {
			if (count < size && word[1].toLowerCase(Locale.ROOT).startsWith(text)) {
				json.append(count++ == 0 ? "" : ",").append('"').append(word[1]).append('"');
			}
		}
		reply(exchange, 200, "application/json", json.append("]").toString());
	}

	/** ?q=W, ?id=N or ?subid=N: the entry page of that word, or 404. */
	private static void entry(HttpExchange exchange) throws IOException {
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
		String id = query.containsKey("subid") ? query.get("subid") : query.get("id");
		int index = -1;
		for (int i = 0; i < words.size(); i++) {
			if (words.get(i)[0].equals(id) || words.get(i)[1].equalsIgnoreCase(query.get("q"))) {
				index = i;
			}
		}
		if (index < 0) {
			reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
			return;
		}
		String[] word = words.get(index);
		String[] next = words.get((index + 1) % words.size());
		String encoded = URLEncoder.encode(word[1], "UTF-8");
		reply(exchange, 200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body>\n"
				+ "<div class=\"artikel\"><span class=\"k\">" + word[1] + "</span>\n"
				+ "<p class=\"definition\">" + word[2] + "</p>\n"
				+ "<p>Se også <a href=\"query?id=" + next[0] + "\">" + next[1] + "</a></p>\n"
				+ "<p><a href=\"http://ordnet.dk/ddo/ordbog?query=" + encoded + "\">Artiklen på nettet</a></p>\n"
				+ "<p><a href=\"mailto:redaktion@example.org?subject=Om%20" + encoded.replace("+", "%20") + "\">Skriv til redaktionen</a></p>\n"
				+ "<p><a href=\"ods://?word=" + encoded + "\">" + word[1] + " i en anden ordbog</a></p>\n"
				+ "</div></body></html>\n");
	}

	/** The home page: the word of the day, chosen by the date, and links to a few words. */
	private static void homeFeed(HttpExchange exchange) throws IOException {
		int day = LocalDate.now().getDayOfYear();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n<h1>Dagens ord</h1>\n");
		for (int i = 0; i < 4; i++) {
			String[] word = words.get((day + i * 7) % words.size());
			html.append(i == 0 ? "<p><a href=\"query?q=" : "<li><a href=\"query?q=").append(URLEncoder.encode(word[1], "UTF-8"))
					.append("\">").append(word[1]).append("</a>").append(i == 0 ? ": " + word[2] + "</p>\n<h2>Flere ord</h2>\n" : "</li>\n");
		}
		reply(exchange, 200, "text/html", html.append("<p><a href=\"http://ordnet.dk/\">Ordbogen på nettet</a></p>\n</body></html>\n").toString());
	}

	/** POST of a multipart form: keeps and prints its fields, or answers 400 to a body that is not one. */
	private static void newWordForm(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
			reply(exchange, 400, "text/plain", "A multipart form is expected");
			return;
		}
		String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
		// The app sends no charset, and its entity encodes as ISO-8859-1
		String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		// The parts end at the closing delimiter; a body without it is cut short
		int end = body.indexOf("\r\n--" + boundary + "--");
		if (end < 0) {
			reply(exchange, 400, "text/plain", "The form ends without its closing boundary");
			return;
		}
		body = body.substring(0, end);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String part : body.split("\r\n--" + java.util.regex.Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headersEnd > 0 && name > 0 && name < headersEnd) {
				fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(headersEnd + 4));
			}
		}
		received.add(fields);
		System.out.println("New word form received: " + fields);
		reply(exchange, 200, "text/html", "<html><body>Tak</body></html>");
	}

	private static Map<String, String> parameters(String rawQuery) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
