/*
 * Checks the first screen after a fresh start: the header rows shown under the empty input, an
 * image on the first line, and that the anti-piracy notice flag stays off.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startShowsTheHeader() throws Exception {
        Dict dict = Phone.start();
        String screen = Phone.waitFor("www.vendor.example");
        assertNotNull(((TextLine) dict.canvas.lines.elementAt(0)).image);
        assertTrue(screen, screen.startsWith("[]\n\nEN-DE Normal (Pocket)\nVersion: 2.0\nAdd-ons: none\nTrial mode\nwww.vendor.example\n"));
        assertFalse(DictionaryCanvas.antiPiracyNotice);
    }
}
