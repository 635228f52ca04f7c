/*
 * Drives the dictionary through the Phone helpers and checks the screen text after an internet
 * search, once against a local stub server and once with no server at all.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static unnamed.Phone.*;

public class InternetSearchTest {

    @Test
    public void searchShowsWhatTheServerFound() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/searchserver/SearchServer.java", "8765", "stubs/searchserver/words.txt").start();
        try {
            // Blocks until the stub server prints its first line of output.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            start();
            waitFor("Trial mode");
            type("bo");
            waitFor("[bo]\nboat");
            pick("Internet search");
            waitFor("[bo]\nResult of internet search\nbook [bʊk]\ns Buch \nr Band \nbookshop \ne Buchhandlung \n");
        } finally {
            server.destroy();
        }
    }

    @Test
    public void withNoServerTheErrorShowsAndTheDictionaryStillWorks() throws Exception {
        Dict dict = start();
        waitFor("Trial mode");
        type("bo");
        waitFor("[bo]\nboat");
        pick("Internet search");
        waitFor("[bo]\nInternet connection error: ");
        // After the connection error, deleting a letter must still run a normal look-up.
        press(dict.canvas.getKeyCode(Canvas.LEFT));
        waitFor("[b]\nbaby");
    }
}
