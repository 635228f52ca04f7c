/*
 * Tests the settings form, registration, help and about through Phone, each starting with no
 * stored settings. selected reads the selected index of every item on the current form and assumes
 * each item is a ChoiceGroup.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class SettingsTest {

    private static int[] selected() {
        Form form = (Form) display().getCurrent();
        int[] items = new int[form.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = ((ChoiceGroup) form.get(i)).getSelectedIndex();
        }
        return items;
    }

    @Test
    public void savedChoicesApplyOnTheNextStart() throws Exception {
        start();
        waitFor("Trial mode");
        pick("Settings");
        waitFor("Settings\n");
        // These are the default selections of the seven groups on a fresh start.
        assertEquals("[0, 1, 1, 0, 0, 0, 0]", java.util.Arrays.toString(selected()));
        assertEquals("Adding to LIVE Teacher", ((Form) display().getCurrent()).get(6).getLabel());
        ((ChoiceGroup) ((Form) display().getCurrent()).get(0)).setSelectedIndex(2, true);
        pick("Back");
        waitFor("[]");
        restart();
        waitFor("Trial mode");
        set(new int[] {0, 1, 1, 2, 2, 2, 5, 1, 6, 1});
        Dict dict = restart();
        waitFor("Zkušební režim");
        assertEquals(Font.SIZE_LARGE, dict.canvas.plainFont.getSize());
        assertEquals(1, dict.settings.direction());
        type("book");
        waitFor("[book]\nbook [bʊk]\ndas Buch \n");
        hold('\b');
        type("by");
        // Typing "by" now shows "bz", so one of the saved choices swaps the y and z keys.
        waitFor("[bz]");
        pick("Settings");
        waitFor("Nastavení\n");
        // The form after the restart shows exactly the pairs saved above, with groups 3 and 4
        // still at 0.
        assertEquals("[1, 2, 2, 0, 0, 1, 1]", java.util.Arrays.toString(selected()));
    }

    @Test
    public void aWrongRegistrationNumberChangesNothing() throws Exception {
        start();
        waitFor("Trial mode");
        pick("Register");
        waitFor("Registration\n" + Dict.strings[17]);
        pick("Register");
        waitFor(Dict.strings[11]);
        ((TextBox) display().getCurrent()).setString("123456789012345");
        pick("OK");
        // Registration is refused here, and the two checks below show that nothing changed: the
        // unlock level is still 0 and the code read back after a restart is empty.
        waitFor("Not registered\n" + Dict.strings[15]);
        assertEquals(0, DictionaryCanvas.unlockLevel);
        assertEquals("", restart().settings.registrationCode);
    }

    @Test
    public void levelOfRefusesEveryNumberThatIsNotValid() {
        String[] refused = {
            "",
            "00000000000000",    // wrong length
            "000100000000000",   // positions 3 and 7 differ
            "000010000000000",   // positions 4 and 9 differ
            "000000100000000",   // position 9 below position 6
            "000000000000000",   // check characters do not match
        };
        for (int i = 0; i < refused.length; i++) {
            assertFalse(refused[i], Dict.isValidRegistration(refused[i]));
            // Each string must fail both checks: isValidRegistration must refuse it, and levelOf
            // with a null second argument must return 0.
            assertEquals(refused[i], 0, Controller.levelOf(refused[i], null));
        }
    }

    @Test
    public void helpAndAboutShowTheirTextAndReturn() throws Exception {
        Dict dict = start();
        waitFor("Trial mode");
        pick("Help");
        waitFor("Help\n" + Dict.strings[32]);
        pick("OK");
        waitFor("[]");
        pick("About");
        String about = waitFor("About\n");
        assertTrue(about, about.indexOf("EN-DE Normal (Pocket)\n87 translations in database\n") > -1);
        assertTrue(about, about.indexOf("English-German pocket dictionary") > -1);
        // (?s) lets ".*" run across newlines, so the about text must hold a "benchmark:" row with
        // digits, followed directly by a "platform:" row.
        assertTrue(about, about.matches("(?s).*\nbenchmark: \\d+\nplatform: .*"));
        pick("OK");
        waitFor("[]");
        // OK must return to the very same canvas object, not to a new one.
        assertTrue(display().getCurrent() == dict.canvas);
    }
}
