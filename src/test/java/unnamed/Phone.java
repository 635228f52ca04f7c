/*
 * Drives the dictionary MIDlet inside the emulator's Headless host, for tests. start wipes what
 * earlier runs stored, and restart launches the MIDlet and returns it from MIDletBridge. Input
 * goes through the current DisplayAccess, either as key events or as a command found by its label.
 * screen renders whatever is current as plain text, and waitFor polls that text. Because the
 * screen can lag behind an action, callers follow each action with waitFor instead of reading
 * screen once.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts the dictionary under the emulator's Headless host and works it as a user would. */
final class Phone {

    /** Starts with no stored settings. */
    static Dict start() {
        // Removes the emulator's folder under the user's home, children first, so that nothing
        // stored by an earlier run is read back.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return restart();
    }

    /** Starts again, with what the last run stored. */
    static Dict restart() {
        // "--rms file" keeps record stores on disk, so a later restart sees what this run saved.
        // "--appclassloader system" loads the MIDlet with the test's own classes, which the cast
        // below and the tests' direct reads of package fields depend on.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
            "--propertiesjad", "src/main/jad/MANIFEST.MF", "com.dorlaro.dict.Dict"});
        return (Dict) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * listFiles returns null for a plain file or a missing path, so the loop is skipped there. The
     * result of delete is ignored, so a folder that is already gone is no error.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /**
     * The keyRepeated between press and release is what makes this a long press rather than the
     * short one that press sends.
     */
    static void hold(int keyCode) {
        display().keyPressed(keyCode);
        display().keyRepeated(keyCode);
        display().keyReleased(keyCode);
    }

    /** Types with the letter keys of a phone keyboard. */
    static void type(String letters) {
        for (int i = 0; i < letters.length(); i++) {
            // Each character is sent as its own key code. For example, "by" sends 98 and then 121.
            press(letters.charAt(i));
        }
    }

    /** Picks the command with this label on the current screen. */
    static void pick(String label) throws Exception {
        Displayable d = display().getCurrent();
        // getCommands is not public on Displayable, so it is reached by reflection with access
        // forced on.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Enumeration e = ((Vector) commands.invoke(d)).elements(); e.hasMoreElements(); ) {
            Command c = (Command) e.nextElement();
            // Labels must match exactly, and the first match wins. The command is delivered to the
            // same displayable it was read from.
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    /** The rows of the canvas, or the text of the form or alert on screen. */
    static String screen() {
        Displayable d = display().getCurrent();
        StringBuffer sb = new StringBuffer();
        if (d instanceof DictionaryCanvas) {
            // Renders the input as "[text]" on its own row. Each TextLine then adds a newline only
            // where endsLine is set, so pieces of one row join up. Null text counts as empty, and
            // elements other than TextLine are skipped.
            sb.append('[').append(((DictionaryCanvas) d).input.text).append("]\n");
            Vector lines = ((DictionaryCanvas) d).lines;
            // The canvas's own code also works on this vector, so the loop holds its lock while
            // reading.
            synchronized (lines) {
                for (int i = 0; i < lines.size(); i++) {
                    if (lines.elementAt(i) instanceof TextLine) {
                        TextLine line = (TextLine) lines.elementAt(i);
                        sb.append(line.text == null ? "" : line.text).append(line.endsLine ? "\n" : "");
                    }
                }
            }
        } else if (d instanceof Alert) {
            sb.append(((Alert) d).getString());
        } else if (d instanceof Form) {
            Form form = (Form) d;
            // The title and each StringItem end with a newline, giving for example "Settings\n…".
            // Other form items are left out.
            sb.append(form.getTitle()).append('\n');
            for (int i = 0; i < form.size(); i++) {
                if (form.get(i) instanceof StringItem) {
                    sb.append(((StringItem) form.get(i)).getText()).append('\n');
                }
            }
        } else if (d != null) {
            sb.append(d.getTitle());
        }
        return sb.toString();
    }

    /** Opens the settings form, selects these items of its groups, saves and returns. */
    static void set(int[] groupsAndItems) throws Exception {
        // The canvas is kept so that it can be made current again once the form is saved.
        Displayable canvas = display().getCurrent();
        pick(Dict.strings[4]);
        waitFor(Dict.strings[21] + "\n");
        // The array holds pairs of group index and item index, so {0, 1, 1, 2} selects item 1 of
        // group 0 and item 2 of group 1. An odd length throws at the last pair.
        for (int i = 0; i < groupsAndItems.length; i += 2) {
            ((ChoiceGroup) ((Form) display().getCurrent()).get(groupsAndItems[i])).setSelectedIndex(groupsAndItems[i + 1], true);
        }
        pick(Dict.strings[7]);
        waitFor(Dict.strings[20]);
        // The canvas is set back directly, and "[" on screen confirms that it is current again.
        display().setCurrent(canvas);
        waitFor("[");
    }

    /** Waits until the screen shows the text, and returns the screen. */
    static String waitFor(String text) throws InterruptedException {
        // The screen is checked 100 times, 50 ms apart, which is about 5 seconds in all. The
        // matching screen is returned so the caller can check more of it.
        for (int i = 0; i < 100; i++) {
            String screen = screen();
            if (screen.indexOf(text) > -1) {
                return screen;
            }
            Thread.sleep(50);
        }
        fail("\"" + text + "\" not shown in:\n" + screen());
        // fail always throws, so this line is never reached.
        return null;
    }
}
