/*
 * Wraps one small plain system font, so that drawing a text and measuring its width use the same
 * metrics, and exposes that font's height as lineHeight.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws the pronunciation text in a small system font. */
public final class TextRenderer {

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int lineHeight = font.getHeight();

    public final void draw(String text, int x, int y, Graphics g) {
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int measure(String text) {
        return font.stringWidth(text);
    }
}
