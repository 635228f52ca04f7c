/*
 * Sets platform system properties before each start, then presses raw key codes and checks which
 * letter or action results. forgetThePhone removes them after each test, so the next test starts
 * without them.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class KeyTablesTest {

    @After
    public void forgetThePhone() {
        System.getProperties().remove("microedition.platform");
        System.getProperties().remove("com.sonyericsson.imei");
        System.getProperties().remove("com.siemens.IMEI");
    }

    private Dict startOn(String platform) throws Exception {
        System.setProperty("microedition.platform", platform);
        Dict dict = start();
        waitFor("Trial mode");
        return dict;
    }

    @Test
    public void fixedKeyCodesDeleteWithTheClearKey() throws Exception {
        startOn("Nokia9300");
        type("bo");
        waitFor("[bo]");
        press(-8);
        waitFor("[b]\nbaby");
    }

    @Test
    public void qwertyKeyboardMapsTheNumberRow() throws Exception {
        startOn("NokiaE61");
        press('8');
        waitFor("[b]\nbaby");
    }

    @Test
    public void extendedKeyCodesTypeLetters() throws Exception {
        // This property has to be set before start so the phone is detected at start-up.
        System.setProperty("com.siemens.IMEI", "1");
        startOn("SK65");
        press(-65);
        waitFor("[b]\nbaby");
    }

    @Test
    public void endKeyExits() throws Exception {
        System.setProperty("com.sonyericsson.imei", "1");
        Dict dict = startOn("SonyEricssonK750");
        press(-11);
        // Polls up to 100 times at 50 ms, about five seconds, for the current MIDlet to change.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == dict; i++) {
            Thread.sleep(50);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != dict);
    }
}
