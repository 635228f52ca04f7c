/*
 * Stand-in for the dictionary's internet search server, which is outside code. It reads its own
 * word list at start (lines "english<TAB>pronunciation<TAB>german<TAB>article") and answers
 * GET /search?dir=1|2&q=word with every entry whose headword starts with the word, in that
 * direction, as UTF-8 lines "+headword<TAB>target" and "-translation<TAB>target".
 * Run: java stubs/searchserver/SearchServer.java 8765 stubs/searchserver/words.txt
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchServer {

    public static void main(String[] args) throws Exception {
        List<String> words = Files.readAllLines(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/search", exchange -> {
            Map<String, String> query = new LinkedHashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            int from = query.get("dir").equals("2") ? 2 : 0, to = 2 - from;
            String q = query.get("q").toLowerCase();
            Map<String, StringBuilder> entries = new LinkedHashMap<>();
            for (String line : words) {
                String[] c = line.split("\t", -1);
                if (c[from].toLowerCase().startsWith(q)) {
                    entries.computeIfAbsent("+" + c[from] + "\t" + target(c[from + 1], from), k -> new StringBuilder())
                            .append("-").append(c[to]).append("\t").append(target(c[to + 1], to)).append("\n");
                }
            }
            StringBuilder answer = new StringBuilder();
            entries.forEach((headword, translations) -> answer.append(headword).append("\n").append(translations));
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("search server on port " + args[0]);
    }

    /** An English word's target is its pronunciation after the marker; a German word's its article. */
    private static String target(String value, int column) {
        return column == 0 && !value.isEmpty() ? "ɒ" + value : value;
    }
}
