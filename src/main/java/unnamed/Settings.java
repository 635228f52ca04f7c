/*
 * Keeps the selected index of each of seven settings groups, plus a registration code, in one
 * record of a record store. loadSettings reads them at start, and save writes them back when the
 * form is confirmed or applyCode runs. The getters turn each index into the value the rest of the
 * program uses. showMenu builds the form from the current choices and commandAction copies the
 * selections back, so the group order in showMenu must match the index constants. runBenchmark
 * times one full read of the first index file.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * The user's choices, kept in a record store. Each choice is the selected index of one group of
 * the settings form: language, font size, German article, immediate search, input mode, keypad
 * layout and the teacher's direction.
 */
public final class Settings implements CommandListener {

    /**
     * Positions in choices, in the form's groups and in the stored record, all in this order.
     */
    private static final int LANGUAGE = 0, FONT_SIZE = 1, ARTICLE = 2, IMMEDIATE = 3,
            INPUT_MODE = 4, KEYPAD = 5, DIRECTION = 6;
    private static final int[] FONT_SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

    private Dict dict;
    /**
     * Defaults when no record exists: medium font, article style 1, first option elsewhere.
     */
    private int[] choices = {0, 1, 1, 0, 0, 0, 0};
    private ChoiceGroup[] groups;
    public String registrationCode = "";
    public Form menu;

    public Settings(Dict dict) {
        this.dict = dict;
    }

    public final void loadSettings() throws LoadException {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // The record is seven bytes in choices order, then the code as UTF. A shorter record
            // makes a read throw, which is reported as a LoadException.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < choices.length; i++) {
                    choices[i] = in.readByte();
                }
                registrationCode = in.readUTF();
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            throw new LoadException("Cannot load settings: " + ex.toString());
        }
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < choices.length; i++) {
                out.writeByte(choices[i]);
            }
            out.writeUTF(registrationCode);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // The first addRecord in a new store gets ID 1, so later saves overwrite record 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            // A failed save is only reported, and the new choices stay in memory.
            dict.showError("Cannot save settings: " + ex.toString());
        }
    }

    /** Loads the chosen language and sets the key tables of the detected phone. */
    public final void applySettings() {
        // The language index picks the string table; the keyboard flags copy what Dict detected,
        // and the localised keyboard flag also needs language index 1.
        Dict.loadStrings((byte) choices[LANGUAGE]);
        dict.fixedKeyCodes = dict.nokia9300Series;
        dict.czechKeyboard = dict.nokia9300Series && choices[LANGUAGE] == 1;
        dict.qwertyKeyboard = dict.nokiaE61;
        dict.extendedKeyCodes = dict.sk65;
        dict.endAndClearKeys = dict.sonyEricssonImei;
    }

    public final void applyCode() {
        // Only persists, so registrationCode must already hold the new code.
        save();
    }

    public final boolean isImmediateSearch() {
        return choices[IMMEDIATE] == 0;
    }

    public final int fontSize() {
        // Indices 0 to 2 give small, medium and large; a stored value outside that range throws.
        return FONT_SIZES[choices[FONT_SIZE]];
    }

    public final int articleStyle() {
        return choices[ARTICLE];
    }

    public final int direction() {
        return choices[DIRECTION];
    }

    public final boolean isTextEntryAllowed() {
        return choices[INPUT_MODE] == 1;
    }

    public final boolean switchYZ() {
        return choices[KEYPAD] == 1;
    }

    public final void showMenu() {
        String[] s = Dict.strings;
        // One row per index constant; the last offers the two directions, named after the config's
        // languages, and a third option.
        String[][] items = {
            {"English", "Čeština", "Deutsch"},
            {s[24], s[25], s[26]},
            {s[28], s[29], s[30]},
            {s[34], s[35]},
            {s[37], s[38]},
            {s[43], s[44]},
            {dict.config.firstLanguage + s[57], dict.config.secondLanguage + s[57], s[58]}
        };
        // String-table indices of each group's title, in the same order as items.
        int[] titles = {22, 23, 27, 33, 36, 42, 56};
        menu = new Form(s[21]);
        groups = new ChoiceGroup[items.length];
        for (int i = 0; i < items.length; i++) {
            groups[i] = new ChoiceGroup(s[titles[i]], ChoiceGroup.EXCLUSIVE, items[i], null);
            groups[i].setSelectedIndex(choices[i], true);
            menu.append(groups[i]);
        }
        menu.addCommand(new Command(s[7], Command.OK, 0));
        menu.addCommand(new Command(s[8], Command.BACK, 1));
        menu.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // OK reads every group back in index order and saves; any other command returns to the
        // canvas and keeps the old choices.
        if (c.getCommandType() == Command.OK) {
            for (int i = 0; i < groups.length; i++) {
                choices[i] = groups[i].getSelectedIndex();
            }
            save();
            dict.showInfo(Dict.strings[20], dict.canvas);
        } else {
            dict.display.setCurrent(dict.canvas);
        }
    }

    /** Returns the milliseconds that one pass over /index1.bin takes. */
    public final long runBenchmark() throws LoadException {
        // The time includes opening the resource; the data is read in 512-byte blocks and
        // discarded.
        long start = System.currentTimeMillis();
        InputStream in = getClass().getResourceAsStream("/index1.bin");
        if (in == null)
            throw new LoadException("Cannot open /index1.bin");
        try {
            byte[] buffer = new byte[512];
            while (in.read(buffer) != -1) {
            }
            in.close();
        } catch (IOException ex) {
            throw new LoadException("IOException: " + ex.toString());
        }
        return System.currentTimeMillis() - start;
    }
}
