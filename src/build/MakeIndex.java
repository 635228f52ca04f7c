/*
 * Reads a plain-text word list and builds two sorted maps of entries, because each translation on
 * a line is added once in each direction. It writes each map as a binary index file, which starts
 * with a 128-int offset table followed by the entries. It then writes config.bin with the header
 * fields, the translation count and the sum of both offset tables. fold supplies the sort key that
 * add and the look-up share.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.Controller;

/**
 * Build step: turns the plain-text word list (args[0]) into /index1.bin (first to second
 * language), /index2.bin (the reverse) and /config.bin in the output folder (args[1]).
 * Entries are ordered by Controller.keyValue, as the look-up compares them.
 */
public class MakeIndex {

    /** A headword with its target and its translations, each a word and its target. */
    static class Entry {
        String headword, target;
        /**
         * Alternating word and target; write stores size() / 2 as the pair count, so both must
         * always be added together.
         */
        List<String> translations = new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> config = new HashMap<>();
        TreeMap<String, Entry> forward = new TreeMap<>(), reverse = new TreeMap<>();
        int translations = 0;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            // The header comment holds space-separated key=value pairs, and substring(2) drops the
            // leading "# ". Each pair must contain '=' or substring throws. The line still falls
            // into the comment skip below.
            if (line.startsWith("# id=")) {
                for (String pair : line.substring(2).split(" ")) {
                    config.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            // A data line is "headword [pronunciation] = t1, t2"; a line without " = " has no
            // sides[1] and throws.
            String[] sides = line.split(" = ");
            String headword = sides[0], pronunciation = "";
            // For "book [bʊk]", open is 4 and the text from index 6 up to the last character gives
            // "bʊk", so the headword becomes "book".
            int open = headword.indexOf(" [");
            if (open > 0) {
                pronunciation = "ɒ" + headword.substring(open + 2, headword.length() - 1);
                headword = headword.substring(0, open);
            }
            for (String translation : sides[1].split(", ")) {
                // A second character that is a space marks a one-letter article: "s Buch" gives
                // article "s" and word "Buch".
                String article = translation.charAt(1) == ' ' ? translation.substring(0, 1) : "";
                String word = translation.substring(article.isEmpty() ? 0 : 2);
                add(forward, headword, pronunciation, word, article);
                // The reverse entry swaps roles, so the article becomes the headword's target and
                // the pronunciation goes with the translation.
                add(reverse, word, article, headword, pronunciation);
                translations++;
            }
        }
        long checksum = write(forward, args[1] + "/index1.bin") + write(reverse, args[1] + "/index2.bin");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1] + "/config.bin"))) {
            // The order of these five strings, then the boolean, int and long, must match
            // Config.load; a key missing from the header passes null to writeUTF, which throws.
            for (String key : new String[] {"id", "first", "second", "edition", "name"}) {
                out.writeUTF(config.get(key));
            }
            out.writeBoolean(Boolean.parseBoolean(config.get("audio")));
            out.writeInt(translations);
            out.writeLong(checksum);
        }
    }

    private static String fold(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(Controller.keyValue(c));
        }
        return sb.toString();
    }

    private static void add(TreeMap<String, Entry> entries, String headword, String target, String word, String wordTarget) {
        // Key is folded headword, NUL, original headword. Entries sort by folded letters,
        // spellings that fold alike stay separate, and NUL sorts lowest: "ba\0ba" comes before
        // "bab\0bab".
        Entry entry = entries.computeIfAbsent(fold(headword) + "\0" + headword, k -> new Entry());
        entry.headword = headword;
        // The first target seen wins; later lines with the same headword only add translations.
        if (entry.target == null) {
            entry.target = target;
        }
        entry.translations.add(word);
        entry.translations.add(wordTarget);
    }

    /** Writes the offset table and the entries; returns the sum of the table's ints. */
    private static long write(TreeMap<String, Entry> entries, String file) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        // Each slot holds an absolute file position, so it counts the 512-byte table ahead of the
        // body.
        int[] offsets = new int[128];
        int filled = 0;
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            int key = Math.min(e.getKey().charAt(0), 127);
            // Every slot not yet set up to this key gets the current position, so letters without
            // entries point at the next entry that exists. If the first key starts with 'a', slots
            // 0 to 97 all get 512.
            for (; filled <= key; filled++) {
                offsets[filled] = 4 * 128 + body.size();
            }
            Entry entry = e.getValue();
            out.writeUTF(entry.headword);
            out.writeUTF(entry.target);
            // One byte; the reader uses readByte, so it reads back counts up to 127.
            out.writeByte(entry.translations.size() / 2);
            for (String s : entry.translations) {
                out.writeUTF(s);
            }
        }
        // Slots past the last key point at the end of the body, where the reader meets end of
        // file.
        for (; filled < 128; filled++) {
            offsets[filled] = 4 * 128 + body.size();
        }
        long sum = 0;
        try (DataOutputStream index = new DataOutputStream(new FileOutputStream(file))) {
            for (int offset : offsets) {
                index.writeInt(offset);
                sum += offset;
            }
            body.writeTo(index);
        }
        return sum;
    }
}
