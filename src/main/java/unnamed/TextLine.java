package unnamed;

import javax.microedition.lcdui.Image;

/** One drawn fragment of a row: text or an image. */
public final class TextLine {

    public String text;
    public boolean bold;
    public Image image;
    /** Only addEntry clears it, for fragments that share a row. */
    public boolean endsLine = true;
    public int indentX, y, wrapIndent, endX;
    /** The text is drawn by the TextRenderer. */
    public boolean useRenderer;

    public TextLine(String text) {
        this.text = text;
    }

    public TextLine(String text, boolean bold) {
        this.text = text;
        this.bold = bold;
    }

    public TextLine(Image image) {
        this.image = image;
    }

    /** A copy with the same style and indents, for the part of the text before a wrap. */
    public final TextLine split() {
        TextLine line = new TextLine(text, bold);
        line.indentX = indentX;
        line.y = y;
        line.wrapIndent = wrapIndent;
        line.useRenderer = useRenderer;
        return line;
    }
}
