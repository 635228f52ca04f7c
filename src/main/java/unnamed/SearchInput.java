/*
 * Holds the typed search text, edits it from key characters and draws it at the top of the canvas.
 * typeChar turns each character into an edit, a scroll or a search. changed then either looks the
 * text up at once or marks it as waiting for fire, as the settings choose. lastKey, taps and
 * lastTime carry multi-tap state from one call to the next.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import javax.microedition.lcdui.Graphics;

/** The input box at the top of the canvas; digit keys type letters by multi-tap. */
public final class SearchInput {

    private static final String[] KEY_LETTERS = {" ", "-", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    /** A pause this long ends a multi-tap letter. */
    private static final long TAP_TIMEOUT = 1000;

    private Dict dict;
    private DictionaryCanvas canvas;
    public String text = "";
    /** With immediate search off: the text changed and fire was not pressed yet. */
    private boolean waiting = false;
    private char lastKey = '\uff17';
    private int taps;
    private long lastTime;

    public SearchInput(Dict dict, DictionaryCanvas canvas) {
        this.dict = dict;
        this.canvas = canvas;
    }

    /** Where the result rows start. */
    public final int baseY() {
        // Bold line height plus 4 pixels; paint draws the box 2 pixels shorter.
        return canvas.boldFontHeight + 4;
    }

    public final void paint(Graphics g) {
        int h = baseY() - 2;
        g.setColor(canvas.lightColor);
        g.fillRect(0, 0, canvas.width, h);
        g.setColor(canvas.dimColor);
        g.drawRect(0, 0, canvas.width - 1, h);
        g.setColor(canvas.textColor);
        g.setFont(canvas.boldFont);
        g.drawString(text + "_", 2, 2, Graphics.TOP | Graphics.LEFT);
        if (waiting) {
            g.setColor(canvas.dimColor);
            g.setFont(canvas.plainFont);
            g.drawString(Dict.strings[39], 4 + canvas.boldFont.stringWidth(text + "_"), 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void typeChar(char c) {
        long now = System.currentTimeMillis();
        if (c >= '\uff00' && c <= '\uff09') {
            String letters = KEY_LETTERS[c - '\uff00'];
            if (c == lastKey && now - lastTime < TAP_TIMEOUT) {
                taps = (taps + 1) % letters.length();
                text = text.substring(0, text.length() - 1);
            } else {
                taps = 0;
            }
            text += letters.charAt(taps);
            changed();
        } else if (c == '\uff14' || c == '\uff0f' || c == '\uff0a') {
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                changed();
            }
        } else if (c == '\uff15') {
            text = "";
            changed();
        } else if (c == '\uff0b') {
            canvas.scrollDown();
        } else if (c == '\uff13') {
            search();
        } else if (c < '\uff00') {
            // With the keypad setting on, y and z are swapped after lowercasing.
            c = Character.toLowerCase(c);
            if (dict.settings.switchYZ() && (c == 'y' || c == 'z')) {
                c = c == 'y' ? 'z' : 'y';
            }
            text += c;
            changed();
        }
        // Set for every character, so any other key between two presses ends a multi-tap run.
        lastKey = c;
        lastTime = now;
        canvas.repaint();
    }

    /** With immediate search on, looks the changed text up; else waits for fire. */
    private void changed() {
        if (dict.settings.isImmediateSearch()) {
            search();
        } else {
            waiting = true;
        }
    }

    private void search() {
        waiting = false;
        canvas.searching = false;
        canvas.lookUp();
    }

    public final void clear() {
        text = "";
        waiting = false;
        // Resetting lastKey makes the next digit start a new letter.
        lastKey = '\uff17';
        canvas.repaint();
    }
}
