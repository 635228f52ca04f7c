package unnamed;

import com.dorlaro.dict.Dict;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/*
 * Looks words up in the index files. An index file starts with 128 ints: the offset of the first
 * entry whose headword's first letter has that keyValue or a later one. The entries follow,
 * ordered by keyValue: headword, its target, the number of translations, and each translation
 * with its target.
 */
public final class Controller extends Thread {

    private static final String ACCENTED = "áäčďéěíňóöřšťúůüýžß", PLAIN = "aacdeeinoorstuuuyzs";

    private DictionaryCanvas canvas;
    private Dict dict;
    private int action = 0;
    private DataInputStream in;
    /** The entry read after the last one shown. */
    private String[] next;
    /** Set on Reverse: the next action starts over from the other index. */
    public boolean resetPending = false;

    public Controller(DictionaryCanvas canvas, Dict dict) {
        this.canvas = canvas;
        this.dict = dict;
    }

    /** Folds case and the Czech and German diacritics to a plain letter. */
    public static char keyValue(char c) {
        c = Character.toLowerCase(c);
        int i = ACCENTED.indexOf(c);
        return i < 0 ? c : PLAIN.charAt(i);
    }

    public static int levelOf(String code, Config config) {
        return Dict.isValidRegistration(code) ? 1 : 0;
    }

    private static String fold(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            sb.append(keyValue(s.charAt(i)));
        }
        return sb.toString();
    }

    /** 1 looks up the input, 2 appends the entries after the last one shown. */
    public synchronized final void requestAction(int a) {
        if (action != 1) {
            action = a;
        }
        notify();
    }

    public void run() {
        while (true) {
            int a;
            synchronized (this) {
                while (action == 0) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
                a = action;
                action = 0;
            }
            try {
                if (resetPending || a == 1) {
                    resetPending = false;
                    lookUp(canvas.input.text);
                } else {
                    showEntries();
                }
            } catch (IOException ex) {
                dict.showError(ex.toString());
            }
            canvas.lookupPending = false;
            canvas.repaint();
        }
    }

    private void lookUp(String text) throws IOException {
        if (in != null) {
            in.close();
        }
        in = null;
        next = null;
        synchronized (canvas.lines) {
            canvas.lines.removeAllElements();
            canvas.scrollOffset = 0;
        }
        if (text.length() == 0) {
            canvas.buildHeader();
            return;
        }
        String key = fold(text);
        InputStream stream = getClass().getResourceAsStream("/index" + dict.mode + ".bin");
        if (stream == null) {
            throw new IOException("Cannot open /index" + dict.mode + ".bin");
        }
        in = new DataInputStream(stream);
        int[] offsets = new int[128];
        for (int i = 0; i < 128; i++) {
            offsets[i] = in.readInt();
        }
        in.skipBytes(offsets[Math.min(key.charAt(0), 127)] - 4 * 128);
        do {
            next = readEntry();
        } while (next != null && fold(next[0]).compareTo(key) < 0);
        if (next == null || !fold(next[0]).startsWith(key)) {
            TextLine notFound = new TextLine(Dict.strings[18], true);
            notFound.indentX = 3;
            canvas.addLine(notFound);
        }
        showEntries();
    }

    /** Shows a page of entries from next on; in trial the list ends before the words under F. */
    private void showEntries() throws IOException {
        for (int shown = 0; next != null && shown < canvas.linesPerPage; shown++) {
            if (DictionaryCanvas.unlockLevel == 0 && keyValue(next[0].charAt(0)) >= 'f') {
                next = null;
                return;
            }
            canvas.addEntry(next[0], next[1], true);
            for (int i = 2; i < next.length; i += 2) {
                canvas.addEntry(next[i], next[i + 1], false);
            }
            next = readEntry();
        }
    }

    private String[] readEntry() throws IOException {
        try {
            String headword = in.readUTF(), target = in.readUTF();
            String[] entry = new String[2 + 2 * in.readByte()];
            entry[0] = headword;
            entry[1] = target;
            for (int i = 2; i < entry.length; i++) {
                entry[i] = in.readUTF();
            }
            return entry;
        } catch (EOFException ex) {
            return null;
        }
    }
}
