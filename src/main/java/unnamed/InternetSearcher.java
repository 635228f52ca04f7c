/*
 * Runs a background thread that waits for a word, fetches matches from the search server and puts
 * them on the canvas as entries or as an error message. search hands over a word and wakes the
 * thread, and shutdown clears thread so the loop returns. The word field is the shared state,
 * guarded by this object's monitor; a second search before the thread takes the first keeps only
 * the latest word.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/*
 * Asks the search server, whose address is the MIDlet attribute Search-URL, for a word in the
 * current direction: GET <Search-URL>?dir=<mode>&q=<word, UTF-8 and %-encoded>. The server answers
 * UTF-8 lines "+headword<TAB>target" and "-translation<TAB>target", as addEntry takes them.
 */
public final class InternetSearcher implements Runnable {

    private static final String HEX = "0123456789ABCDEF";

    private Dict dict;
    private Thread thread;
    private String word;

    public InternetSearcher(Dict dict) {
        this.dict = dict;
    }

    public final void init() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * A null thread is the stop signal that run checks after waking.
     */
    public synchronized final void shutdown() {
        thread = null;
        notify();
    }

    public synchronized final void search(String text) {
        word = text;
        notify();
    }

    public void run() {
        while (true) {
            String text;
            synchronized (this) {
                // Taking the word and clearing it inside the lock means each request is handled
                // once.
                while (word == null && thread != null) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
                if (thread == null) {
                    return;
                }
                text = word;
                word = null;
            }
            try {
                show(ask(text));
            } catch (SecurityException ex) {
                showMessage(Dict.strings[51]);
            } catch (IOException ex) {
                showMessage(Dict.strings[50] + ex.toString());
            }
        }
    }

    private String ask(String text) throws IOException {
        StringBuffer url = new StringBuffer(dict.getAppProperty("Search-URL"));
        url.append("?dir=").append(dict.mode).append("&q=");
        byte[] bytes = text.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            // Masking makes the byte 0 to 255 so its two hex digits index HEX. Only lowercase
            // letters and digits pass through, so a space becomes %20 and "B" becomes %42.
            int b = bytes[i] & 0xff;
            if (b >= 'a' && b <= 'z' || b >= '0' && b <= '9') {
                url.append((char) b);
            } else {
                url.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        HttpConnection connection = (HttpConnection) Connector.open(url.toString());
        try {
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            // The whole body is collected before decoding, so a multibyte UTF-8 character is never
            // split.
            while ((read = in.read()) != -1) {
                out.write(read);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.close();
        }
    }

    private void show(String answer) {
        DictionaryCanvas canvas = dict.canvas;
        canvas.showMessage(Dict.strings[53]);
        int start = 0, end;
        // Handles only newline-terminated lines: the loop stops at the first empty line or when no
        // newline is left, so a last line without one is not shown.
        while ((end = answer.indexOf('\n', start)) > start) {
            String line = answer.substring(start, end);
            int tab = line.indexOf('\t');
            // '+' marks a headword and any other first character a translation; a line without a
            // tab makes substring throw.
            canvas.addEntry(line.substring(1, tab), line.substring(tab + 1), line.charAt(0) == '+');
            start = end + 1;
        }
        canvas.repaint();
    }

    private void showMessage(String message) {
        dict.canvas.showMessage(message);
        dict.canvas.repaint();
    }
}
