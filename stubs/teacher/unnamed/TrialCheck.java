package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * Stand-in for the teacher add-on that the jar may carry; the add-on itself is outside code.
 * It keeps the word pairs it is given in the record store named by the id and shows them.
 * The add-on is not bought, so isTrial() answers true.
 */
public final class TrialCheck implements CommandListener {

    private static Display display;
    private RecordStore store;
    private Displayable back;

    public static boolean isNotCompiled() {
        return false;
    }

    public static boolean isTrial() {
        return true;
    }

    public static void setDisplay(Display d) {
        display = d;
    }

    public void init(Display d, Object unused, Displayable back, String id) throws Exception {
        display = d;
        this.back = back;
        store = RecordStore.openRecordStore(id, true);
    }

    /** Keeps the pair and shows it. */
    public void showTeacher(Displayable back, String source, String target) {
        this.back = back;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(source);
            out.writeUTF(target);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        } catch (Exception ex) {
            show(ex.toString());
            return;
        }
        show(source + " - " + target);
    }

    /** Shows every kept pair. */
    public void refresh() {
        StringBuffer pairs = new StringBuffer();
        try {
            for (int id = 1; id < store.getNextRecordID(); id++) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                pairs.append(in.readUTF()).append(" - ").append(in.readUTF()).append('\n');
            }
        } catch (IOException ex) {
            pairs.append(ex.toString());
        } catch (RecordStoreException ex) {
            pairs.append(ex.toString());
        }
        show(pairs.toString());
    }

    private void show(String text) {
        Form form = new Form("Teacher");
        form.append(new StringItem(null, text));
        form.addCommand(new Command("Back", Command.BACK, 1));
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        display.setCurrent(back);
    }
}
