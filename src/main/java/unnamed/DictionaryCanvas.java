/*
 * Shows dictionary results on a canvas as a vector of laid-out text pieces and phrase markers,
 * turns raw device key codes into characters or the control codes listed in the class comment, and
 * handles the menu, registration and search commands. addEntry breaks each entry into TextLine
 * pieces plus a Phrase marker, and addLine wraps those pieces to the screen width. paint draws the
 * background, then the rows from scrollOffset down, then the search input, then the language bar.
 * Key events pass through mapKeyCode into handleChar, which scrolls, types into SearchInput or
 * opens a TextBox. The `lines` vector is shared with the searcher, and every read or rewrite of it
 * is guarded by synchronizing on the vector. The constructor must set fonts and load images before
 * buildHeader runs.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/*
 * Key codes are mapped to characters or to control codes:
 * U+FF00..U+FF09 digit keys, U+FF0A star, U+FF0B hash, U+FF0C extra key,
 * U+FF0D star held, U+FF0E hash held, U+FF0F left, U+FF10 right,
 * U+FF11 up, U+FF12 down, U+FF13 fire, U+FF14 delete, U+FF15 delete held,
 * U+FF16 exit, U+FF17 no key.
 */
public final class DictionaryCanvas extends Canvas implements CommandListener {

    /**
     * Holds TextLine and Phrase objects in display order. A row ends at each TextLine whose
     * endsLine is set. Phrase objects are never drawn; they only mark entries so that showResult
     * can find them.
     */
    public Vector lines;

    private Dict dictionary;
    /**
     * Draws the typed query. Its baseY() gives the y at which paintLines starts the result rows.
     */
    public SearchInput input;
    /**
     * linesPerPage is set in initFonts to the number of plain-font rows that fit on the screen,
     * minus one.
     */
    public int height, width, linesPerPage = 0;

    public Font boldFont, plainFont, underlinedFont;
    /**
     * Created on the first initFonts call only, so spacing keeps the renderer's line height from
     * that first call. spacing is the row height used for rendered (pronunciation) pieces.
     */
    public TextRenderer textRenderer = null;
    public int fontHeight, boldFontHeight, spacing;

    /**
     * The constructor replaces these colours with black and white on displays that are not colour.
     */
    public int backgroundColor = 0xd6e7ff,
            textColor = 0x000000,
            highlightColor = 0xff0000,
            lightColor = 0xffffff,
            dimColor = 0x7b9ebd;

    /**
     * When true, buildHeader adds the notice lines and handleChar drops typed characters.
     */
    public static boolean antiPiracyNotice = false;
    /**
     * lookUp and the internet search command both read this level; buildHeader chooses the
     * registration lines from it.
     */
    public static int unlockLevel = 0; /* 0 = locked; 2 also allows internet search */

    private Image sourceFlag, targetFlag, arrowImage, liveLogo;

    /**
     * Counts whole rows (TextLines with endsLine) hidden above the screen, not vector indexes.
     */
    public int scrollOffset = 0;

    /**
     * Labels come from Dict.strings when this class is initialised, so that array must already be
     * filled by then.
     */
    private static final Command searchCommand = new Command(Dict.strings[40], Command.SCREEN, 0);
    /**
     * Added only to the query TextBox that handleChar opens; its action copies the box text into
     * the input.
     */
    private static final Command searchOkCommand = new Command(Dict.strings[40], Command.OK, 0);
    private static final Command swapCommand = new Command(Dict.strings[2], Command.SCREEN, 1);
    private static final Command internetSearchCommand = new Command(Dict.strings[49], Command.SCREEN, 2);
    private static final Command addToTeacherCommand = new Command(Dict.strings[54], Command.SCREEN, 3);
    private static final Command runTeacherCommand = new Command(Dict.strings[55], Command.SCREEN, 4);
    private static final Command exitCommand = new Command(Dict.strings[3], Command.EXIT, 5);
    private static final Command settingsCommand = new Command(Dict.strings[4], Command.SCREEN, 6);
    private static final Command registerCommand = new Command(Dict.strings[5], Command.SCREEN, 7);
    private static final Command helpCommand = new Command(Dict.strings[31], Command.SCREEN, 8);
    private static final Command aboutCommand = new Command(Dict.strings[6], Command.SCREEN, 9);
    /**
     * returnCommand goes back to previousScreen from an info form, and closeCommand goes back to
     * this canvas from the registration form.
     */
    private static final Command returnCommand = new Command(Dict.strings[7], Command.OK, 0);
    private static final Command closeCommand = new Command(Dict.strings[8], Command.EXIT, 1);
    /**
     * enterCodeCommand opens the code entry box, and applyCodeCommand validates the code typed
     * there.
     */
    private static final Command enterCodeCommand = new Command(Dict.strings[5], Command.SCREEN, 0);
    private static final Command applyCodeCommand = new Command(Dict.strings[7], Command.OK, 0);

    /**
     * Defaults come from the platform's game-action mapping; initKeyCodes may replace them.
     */
    public int leftKey = getKeyCode(LEFT),
            rightKey = getKeyCode(RIGHT),
            upKey = getKeyCode(UP),
            downKey = getKeyCode(DOWN),
            fireKey = getKeyCode(FIRE);

    /**
     * Set by showInfo so that returnCommand knows which screen to restore.
     */
    private Displayable previousScreen;

    /**
     * searching is true while an internet search runs and stops scrollDown from asking for more
     * results. lookupPending is set when a lookup is requested and cleared when the header or a
     * message is built.
     */
    public boolean searching = false,
            lookupPending = false;
 
    /**
     * Last character seen by keyRepeated. keyReleased compares against it to tell a held star or
     * hash from a tap. Both keyPressed and keyReleased reset it to the no-key code.
     */
    private char lastChar = '\uff17';
  
    /**
     * Fonts come before key codes and the header because addLine measures text with plainFont and
     * the screen width.
     */
    public DictionaryCanvas(Dict dict) {
        dictionary = dict;
        height = getHeight();
        width = getWidth();
        initFonts();
        initKeyCodes();
        updateSearchCommand();
        addCommand(swapCommand);
        addCommand(internetSearchCommand);
        // Adding to and running the teacher are only offered outside the trial.
        if (!TrialCheck.isTrial()) {
            addCommand(addToTeacherCommand);
            addCommand(runTeacherCommand);
        }
        addCommand(exitCommand);
        addCommand(settingsCommand);
        addCommand(registerCommand);
        addCommand(helpCommand);
        addCommand(aboutCommand);
        setCommandListener(this);
        lines = new Vector();
        // Set before buildHeader, which picks the registration lines from this level.
        unlockLevel = Controller.levelOf(dict.settings.registrationCode,
                dict.config);
        // Must exist before the first paint, because paintLines asks it for baseY.
        input = new SearchInput(dict, this);

        //load images
        try {
            sourceFlag = Image.createImage("/" + dict.config.firstLanguage.toLowerCase() + ".png");
            targetFlag = Image.createImage("/" + dict.config.secondLanguage.toLowerCase() + ".png");
            arrowImage = Image.createImage("/arrow.png");
            liveLogo   = Image.createImage("/live.png");
        } catch (IOException e) {
            dict.showError("Error loading images.");
            e.printStackTrace();
        }
        // Runs after the image loads because the colour header line holds liveLogo. A failed load
        // leaves the images null.
        buildHeader();
        if (!dict.display.isColor()) {
            backgroundColor = 0xffffff;
            textColor = 0x000000;
            highlightColor = 0x000000;
            lightColor = 0xffffff;
            dimColor = 0x000000;
        }
    }

    /**
     * With fixed key codes, the search command is shown only while immediate search is off; on
     * other devices the command set is left as it is.
     */
    public final void updateSearchCommand() {
        // The search command is only shown on devices with fixed key codes.
        if (dictionary.fixedKeyCodes) {
            if (!dictionary.settings.isImmediateSearch()) {
                addCommand(searchCommand);
            } else {
                removeCommand(searchCommand);
            }
        }
    }

    /**
     * Builds plain, bold and bold-underlined system fonts at the size from the settings. For
     * example, a 320-pixel screen with a 20-pixel font gives linesPerPage = 16 - 1 = 15.
     */
    public final void initFonts() {
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                dictionary.settings.fontSize());
        fontHeight = plainFont.getHeight();
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                dictionary.settings.fontSize());
        boldFontHeight = boldFont.getHeight();
        underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
                dictionary.settings.fontSize());
        if (textRenderer == null) {
            textRenderer = new TextRenderer();
            spacing = textRenderer.lineHeight;
        }
        linesPerPage = height / fontHeight - 1;
    }

    /**
     * Appends the header rows after anything already in `lines`. applyCodeCommand clears the
     * vector first so that the header can be rebuilt for a new level.
     */
    public final void buildHeader() {
        if (dictionary.display.isColor()) {
            TextLine logo = new TextLine(liveLogo);
            logo.indentX = 1;
            logo.y = 1;
            addLine(logo);
        } else {
            addLine(new TextLine("LIVE Dictionary"));
        }

        if (antiPiracyNotice) {
            addLine(new TextLine("Development of this application took a lot of time. Please, don't steal it!"));
            addLine(new TextLine("Only losers crack Java applications, it's too simple!"));
        }

        // Edition line: the language pair, then the level name taken from the third character of
        // editionCode, so that code needs at least three characters.
        TextLine edition = new TextLine(dictionary.config.firstLanguage + "-"
                + dictionary.config.secondLanguage + " "
                + levelName(dictionary.config.editionCode.charAt(2))
                + " (" + dictionary.config.editionName + ")",
                false);
        edition.indentX = 3;
        addLine(edition);

        TextLine versionLine = new TextLine(Dict.strings[60] + "2.0", false);
        versionLine.indentX = 3;
        addLine(versionLine);
        
        // Builds the feature list from the audio string and, outside the trial, "LIVE Teacher",
        // joined by ", ". If neither applies, string 63 is used instead.
        String res = "";
        if (dictionary.config.hasAudio) {
            res += Dict.strings[62];
        }
        if (!TrialCheck.isTrial()) {
            if (res.length() > 0) {
                res += ", ";
            }
            res += "LIVE Teacher";
        }
        if (res.length() == 0) {
            res = Dict.strings[63];
        }
        TextLine features = new TextLine(Dict.strings[61] + res, false);
        features.indentX = 3;
        features.wrapIndent = 3;
        addLine(features);

        //registration, etc.
        if (unlockLevel > 0) {
            // A registered code is shown only if it has exactly 15 characters, and then only its
            // first six characters, in lower case.
            if (dictionary.settings.registrationCode.length() != 15) {
                addLine(new TextLine("Development of this application costed a lot of time. "
                        + "Please, don't steal it, and buy a legal version!"));

            } else {
                TextLine codeTitle = new TextLine(Dict.strings[1], true);
                codeTitle.indentX = 3;
                addLine(codeTitle);
                TextLine code = new TextLine(dictionary.settings.registrationCode.substring(0, 6).toLowerCase());
                code.indentX = 10;
                addLine(code);

                String s = "Internet: " + Dict.strings[35];
                // Level 2 shows string 34 after "Internet: "; any other positive level shows
                // string 35.
                if (unlockLevel == 2) {
                    s = "Internet: " + Dict.strings[34];
                }
                TextLine internet = new TextLine(s);
                internet.indentX = 10;
                addLine(internet);
            }
        } else {
            TextLine notRegistered = new TextLine(Dict.strings[0], true);
            notRegistered.indentX = 3;
            addLine(notRegistered);
        }

        TextLine web = new TextLine("www.vendor.example");
        web.indentX = 3;
        addLine(web);
        
        if (dictionary.nokia) {
            TextLine nokiaNote = new TextLine(Dict.strings[48]);
            nokiaNote.indentX = 3;
            addLine(nokiaNote);
        }
        
        // Clears the flag, since the header replaces whatever a pending lookup would have shown.
        lookupPending = false;
    }

    /**
     * Devices with fixed key codes get five hard-coded negative codes. Otherwise mapKeyCode tests
     * digits before arrows, so an arrow game key that reports a digit would never act as an arrow.
     * In that case left and down move to '*' and '#', and the other three get a code that no key
     * sends.
     */
    private void initKeyCodes() {
        if (dictionary.fixedKeyCodes) {
            upKey = -1;
            downKey = -2;
            leftKey = -3;
            rightKey = -4;
            fireKey = -10;
            return;
        }
        if ((leftKey >= '0' && leftKey <= '9')
                || (downKey >= '0' && downKey <= '9')) { // arrows share the digit keys
            leftKey = '*';
            downKey = '#';
            upKey = -123454321; // no real key has this code
            rightKey = -123454321;
            fireKey = -123454321;
        }
    }

    /**
     * Colour displays draw flags at the bottom right: the target flag right-aligned at right-1,
     * the arrow at right-21 and the source flag at right-34. Mode 2 swaps the two flags. Other
     * displays show a small text label such as "EN->DE", taken from the mode.
     */
    private void paintLanguageBar(Graphics g) {
        int bottom = height, right = width;
        if (dictionary.siemensImei) {
            // Siemens devices with an IMEI get 11 pixels kept free at the right edge.
            right -= 11; // leave room at the right edge
        }
        if (dictionary.display.isColor()) {
            Image sourceImage = sourceFlag;
            Image targetImage = targetFlag;
            if (dictionary.mode == 2) {
                sourceImage = targetFlag;
                targetImage = sourceFlag;
            }
            g.setColor(backgroundColor);
            // The fill starts 1+18+2+10+3+18+1 = 53 pixels left of the right edge and 14 pixels
            // above the bottom, covering both flags and the arrow.
            g.fillRect(right - 1 - 18 - 2 - 10 - 3 - 18 - 1, bottom - 12 - 2, right, bottom);
            g.drawImage(targetImage, right - 1, bottom - 1, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(arrowImage, right - 1 - 18 - 2, bottom - 1, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(sourceImage, right - 1 - 18 - 2 - 10 - 3, bottom - 1, Graphics.BOTTOM | Graphics.RIGHT);
        } else {

            String label = dictionary.mode == 1
                    ? dictionary.config.firstLanguage + "->" + dictionary.config.secondLanguage
                    : dictionary.config.secondLanguage + "->" + dictionary.config.firstLanguage;

            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(f);
            int w = f.stringWidth(label);
            int h = f.getHeight();

            g.setColor(backgroundColor);
            // The background box is two pixels wider than the label, so the text sits two pixels
            // in from the box's left edge.
            g.fillRect(right - w - 2, bottom - h, w + 2, h);
            g.setColor(textColor);
            g.drawString(label, right - w,
                    bottom - h, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Works in two passes over `lines`. The first skips scrollOffset rows by counting TextLines
     * that end a row. The second draws each TextLine at a running x within the current row and
     * moves down by the row's height at every row end. Phrase objects are skipped in both passes.
     */
    private void paintLines(Graphics g) {  // This draws dictionary text
        try {
            synchronized (lines) {
                // rowHeight is the tallest piece in the current row so far, measured as its y
                // offset plus its font height, or the height of its image.
                int xoffs = 0, yoffs = 0, rowHeight = 0, myFontHeight = 0,
                        textWidth = 0;
                Font myFont = null;
                // Results start below the search input, not at the top of the canvas.
                yoffs = input.baseY();

                g.setColor(textColor);

                /* move the head of the list to the first line to draw */
                int i = 0, done = 0;
                while (done < scrollOffset && i < lines.size()) {
                    Object o = lines.elementAt(i);
                    if (o instanceof TextLine) {
                        if (((TextLine) o).endsLine) {
                            done++;
                        }
                    }
                    i++;
                }
                /* paint the visible lines */
                while (i < lines.size()) {
                    Object o = lines.elementAt(i++);
                    if (o instanceof TextLine) {
                        TextLine line = (TextLine) o;
                        if (line.text != null) {
                            if (line.useRenderer) {
                                // Centres rendered text on the row built so far. For example,
                                // rowHeight 20 and spacing 14 give an offset of 3. A rendered
                                // piece at the start of a row has rowHeight 0 and is clamped to 0.
                                int textoffs = (rowHeight - spacing) / 2;
                                if (textoffs < 0) {
                                    textoffs = 0;
                                }
                                textRenderer.draw(line.text,
                                        xoffs + line.indentX, yoffs + line.y + textoffs, g);
                                myFontHeight = spacing;
                                textWidth = textRenderer.measure(line.text);
                            } else {
                                if (line.bold) {
                                    myFont = boldFont;
                                    myFontHeight = boldFontHeight;
                                } else {
                                    myFont = plainFont;
                                    myFontHeight = fontHeight;
                                }
                                g.setFont(myFont);
                                g.drawString(line.text,
                                        xoffs + line.indentX, yoffs + line.y, Graphics.TOP | Graphics.LEFT);
                                textWidth = myFont.stringWidth(line.text);
                            }
                            // The next piece in the same row starts where this one ends, including
                            // its indent.
                            xoffs += line.indentX + textWidth;
                            if (line.y + myFontHeight > rowHeight) {
                                rowHeight = line.y + myFontHeight;
                            }
                        }
                        if (line.image != null) {
                            g.drawImage(line.image, xoffs + line.indentX, yoffs + line.y, Graphics.TOP | Graphics.LEFT);
                            xoffs += line.indentX + line.image.getWidth();
                            if (line.image.getHeight() > rowHeight) {
                                rowHeight = line.image.getHeight();
                            }
                        }
                        // Only a row end moves y down, so pieces without endsLine share one row.
                        if (line.endsLine) {
                            yoffs += rowHeight;
                            xoffs = 0;
                            rowHeight = 0;
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /* open the teacher with the first highlighted entry on screen and its translations */
    private boolean showResult() {
        // Starting at the first visible row, finds the first primary Phrase and joins the
        // secondary Phrases after it with " / " until the next primary. For example, "dog"
        // followed by "Hund" and "Köter" gives the target "Hund / Köter". Returns false if no
        // primary with text is found.
        synchronized (lines) {
            String source = "", target = "";
            /* move the head of the list to the first line on screen */
            int i = 0, done = 0;
            while (done < scrollOffset && i < lines.size()) {
                Object o = lines.elementAt(i);
                if (o instanceof TextLine) {
                    if (((TextLine) o).endsLine) {
                        done++;
                    }
                }
                i++;
            }
            /* collect the phrases; past the end, a blank primary phrase ends the last entry */
            while (i <= lines.size()) {
                // A blank primary is used past the end of the vector, so an entry at the very end
                // of the list still gets handed to the teacher.
                Object o = i < lines.size() ? lines.elementAt(i) : new Phrase(Phrase.PRIMARY, "");
                i++;
                if (o instanceof Phrase) {
                    Phrase phrase = (Phrase) o;
                    if (phrase.kind == Phrase.PRIMARY) {
                        if (source.length() > 0) {
                            // Swaps source and target when mode 1 meets direction 1, or mode 2
                            // meets direction 0, so the teacher gets the pair in its configured
                            // direction.
                            if (dictionary.mode == 1 && dictionary.settings.direction() == 1
                                || dictionary.mode == 2 && dictionary.settings.direction() == 0) {
                                String s = source; source = target; target = s;
                            }
                            dictionary.teacher.showTeacher(this, source, target);
                            return true;
                        }
                        source = phrase.text;
                    } else { //SECONDARY
                        // Secondary phrases that appear before any primary are ignored.
                        if (source.length() > 0) {
                            if (target.length() > 0) {
                                target += " / ";
                            }
                            target += phrase.text;
                        }
                    }
                }
            }
            return false;
        }
    }


    /**
     * Counts rows, meaning TextLines with endsLine set. Callers hold the lock on `lines`.
     */
    private int countLines() {
        int endedLines = 0;
        for (int i = 0; i < lines.size(); i++) {
            Object o = lines.elementAt(i);
            if (o instanceof TextLine) {
                if (((TextLine) o).endsLine) {
                    endedLines++;
                }
            }
        }
        return endedLines;
    }

    /**
     * Rows left below a full page: for example, 40 rows, 15 per page and offset 20 give 5. The
     * result is negative when everything already fits on the screen.
     */
    public final int remainingScroll() {
        synchronized (lines) {
            int maxOffset = countLines() - linesPerPage;
            return maxOffset - scrollOffset;
        }
    }

    /**
     * The search input is drawn after the result lines and the language bar last, so both are
     * painted over any text beneath them.
     */
    public final void paint(Graphics g) {
        g.setFont(boldFont);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        paintLines(g);
        input.paint(g);
        paintLanguageBar(g);
    }

    /**
     * Picks a mapper from the keyboard flags: Czech, then QWERTY, then extended codes, where 0
     * means no mapping and the generic rules follow. Digits, star and hash become control codes
     * before arrow codes are tested. Any other positive code is used as its own character, and
     * negative codes become the no-key code.
     */
    private char mapKeyCode(int keyCode) {
        if (dictionary.czechKeyboard) {
            return mapKeyCodeForLocale(keyCode, "CZ");
        }
        if (dictionary.qwertyKeyboard) {
            return mapKeyCodeLatin(keyCode);
        }

        char ret;
        if (dictionary.extendedKeyCodes) {
            ret = mapKeyCodeSpecial(keyCode);
            if (ret != 0) return ret;
        }
        switch (keyCode) {
            case '#' :
                return '\uff0b';
            case '*' :
                return '\uff0a';
            case '0' :
                return '\uff00';
            case '1' :
                return '\uff01';
            case '2' :
                return '\uff02';
            case '3' :
                return '\uff03';
            case '4' :
                return '\uff04';
            case '5' :
                return '\uff05';
            case '6' :
                return '\uff06';
            case '7' :
                return '\uff07';
            case '8' :
                return '\uff08';
            case '9' :
                return '\uff09';
        }

        if (keyCode == upKey) {
            return '\uff11';
        } else if (keyCode == downKey) {
            return '\uff12';
        } else if (keyCode == leftKey) {
            return '\uff14';
        } else if (keyCode == rightKey) {
            return '\uff10';
        } else if (keyCode == fireKey) {
            return '\uff13';
        } else if (dictionary.endAndClearKeys) {
            if (keyCode == -11) {
                return '\uff16';
            } else if (keyCode == -8) {
                return '\uff14';
            }
        }

        if (dictionary.fixedKeyCodes && keyCode == -8) {
            return '\uff14';
        }

        if (keyCode == 8) { //backspace
            return '\uff14';
        }

        return keyCode > 0 ? (char) keyCode : '\uff17';
    }

    /**
     * For "CZ", the digit keys give the accented letters listed. The codes 225 to 382 return their
     * own character here, before the arrow tests, so a letter code equal to an arrow code still
     * types the letter. Every other code goes through backspace, arrows and the pass-through.
     */
    private char mapKeyCodeForLocale(int keyCode, String locale) {
        if (locale.equals("CZ")) {
            switch (keyCode) {
                case '0': return '\u00e9';
                case '1': return '1';
                case '2': return '\u011b';
                case '3': return '\u0161';
                case '4': return '\u010d';
                case '5': return '\u0159';
                case '6': return '\u017e';
                case '7': return '\u00fd';
                case '8': return '\u00e1';
                case '9': return '\u00ed';
                case ';': return '\u016f';
                case 225: return '\u00e1';
                case 233: return '\u00e9';
                case 237: return '\u00ed';
                case 250: return '\u00fa';
                case 253: return '\u00fd';
                case 269: return '\u010d';
                case 271: return '\u010f';
                case 283: return '\u011b';
                case 328: return '\u0148';
                case 345: return '\u0159';
                case 353: return '\u0161';
                case 357: return '\u0165';
                case 367: return '\u016f';
                case 382: return '\u017e';
            }
        }

        if (keyCode == 8) {
            return '\uff14';
        }
        if (keyCode == upKey) {
            return '\uff11';
        } else if (keyCode == downKey) {
            return '\uff12';
        } else if (keyCode == leftKey) {
            return '\uff0f';
        } else if (keyCode == rightKey) {
            return '\uff10';
        } else if (keyCode == fireKey) {
            return '\uff13';
        }

        return keyCode > 0 ? (char) keyCode : '\uff17';
    }

    /**
     * QWERTY keyboards: -1 to -5 become up, down, left, right and fire; 8 becomes delete and 10
     * becomes fire. Digit, star and hash codes become letters, for example '1' gives 'r'. '@'
     * becomes the extra key.
     */
    private char mapKeyCodeLatin(int keyCode) {
        switch (keyCode) {
            case -5 : return '\uff13';
            case -4 : return '\uff10';
            case -3 : return '\uff0f';
            case -2 : return '\uff12';
            case -1 : return '\uff11';
            case 8 : return '\uff14';
            case 10 : return '\uff13';
            case ' ' : return ' ';
            case '#' : return 'j';
            case '\'' : return '.';
            case '*' : return 'u';
            case ',' : return ',';
            case '.' : return '.';
            case '0' : return 'm';
            case '1' : return 'r';
            case '2' : return 't';
            case '3' : return 'y';
            case '4' : return 'f';
            case '5' : return 'g';
            case '6' : return 'h';
            case '7' : return 'v';
            case '8' : return 'b';
            case '9' : return 'n';
            case ';' : return ';';
            case '@' : return '\uff0c';
            case 'a' : return 'a';
            case 'c' : return 'c';
        }

        return keyCode > 0 ? (char) keyCode : '\uff17';
    }

    /**
     * Codes -64 to -89 become the letters a to z: -64 gives -(-64)+33 = 97, which is 'a', and -89
     * gives 122, which is 'z'. -97 and -98 give a space, -96 the extra key and -90 delete. Any
     * other code returns 0, meaning not handled.
     */
    private static char mapKeyCodeSpecial(int keyCode) {
        if (keyCode <= -64 && keyCode >= -89) {
            return (char) (-keyCode + 33);
        }
        switch (keyCode) {
            case -98: case -97:
                return ' ';
            case -96:
                return '\uff0c';
            case -90:
                return '\uff14';
        }
        return 0;
    }

    private void handleChar(char c) {
        // Navigation and delete are always handled here. Other keys come here only when text entry
        // is not allowed, and only then can they trigger exit, adding to the teacher (star held) or
        // running it (hash held). When text entry is allowed, any other key opens a text box of up
        // to 13 characters, filled with the current input.
        if (!dictionary.settings.isTextEntryAllowed()
                    || c == '\uff0f'
                    || c == '\uff11'
                    || c == '\uff12'
                    || c == '\uff14') {
            // Only up, down, exit, star held and hash held get special handling in this branch.
            // Delete, left and every other character go to input.typeChar.
            if (c == '\uff11') {
                scrollUp();
            } else if (c == '\uff12') {
                scrollDown();
            } else if (c == '\uff16') {
                commandAction(exitCommand, null);
            } else if (c == '\uff0d') {
                commandAction(addToTeacherCommand, null);
            } else if (c == '\uff0e') {
                commandAction(runTeacherCommand, null);
            } else if (!antiPiracyNotice) {
                input.typeChar(c);
            }
        } else {
            // The box closes through searchOkCommand, which copies its text back into the input
            // and starts a lookup.
            TextBox textBox = new TextBox(
                    Dict.strings[41],
                    input.text, 13,
                    TextField.ANY);
            textBox.addCommand(searchOkCommand);
            textBox.setCommandListener(this);
            dictionary.display.setCurrent(textBox);
        }
    }

    public synchronized final void keyPressed(int keyCode) {
        // Cleared on each press so that an earlier repeat is not mistaken for a hold of this key.
        lastChar = '\uff17';
        char c = mapKeyCode(keyCode);
        if (c == '\uff0a' || c == '\uff0b') { // star and hash act on release or when held
            return;
        }
        handleChar(c);
    }

    /**
     * Each repeat event acts again: up and down scroll once per event, and a held delete, star or
     * hash sends its held code (U+FF15, U+FF0D or U+FF0E) each time. Recording lastChar stops the
     * release from also sending a tap.
     */
    public synchronized final void keyRepeated(int keyCode) {
        char c = mapKeyCode(keyCode);
        lastChar = c;
        if (c == '\uff11') {
            scrollUp();
            return;
        } else if (c == '\uff12') {
            scrollDown();
            return;
        } else if (c == '\uff14') {
            handleChar('\uff15');
        }
        if (c == '\uff0a') {
            handleChar('\uff0d');
        }
        if (c == '\uff0b') {
            handleChar('\uff0e');
        }
    }

    /**
     * A star or hash release sends the tap code only if no repeat for that key was seen since its
     * press.
     */
    public final void keyReleased(int keyCode) {
        char c = mapKeyCode(keyCode);
        if (c == '\uff0a' && lastChar != '\uff0a') {
            handleChar('\uff0a');
        }
        if (c == '\uff0b' && lastChar != '\uff0b') {
            handleChar('\uff0b');
        }
        lastChar = '\uff17';
    }

    /**
     * Stops at 0, but repaints every time.
     */
    private void scrollUp() {
        if (scrollOffset > 0) {
            scrollOffset--;
        }
        repaint();
    }

    /**
     * The offset is capped at the row count minus two, so for 30 rows it goes no further than 28
     * and at least two rows stay visible.
     */
    public final void scrollDown() {
        synchronized (lines) {
            int maxOffset = countLines() - 2;
            if (scrollOffset < maxOffset) {
                scrollOffset++;
            }
        }
        // When fewer than 5 rows remain below the page and no internet search is running, the
        // searcher is asked to fetch more. remainingScroll takes the lock again on its own.
        if (remainingScroll() < 5 && !searching) {
            dictionary.searcher.requestAction(2); // load more results
        }
        repaint();
    }
    
    /**
     * Each command is tested in its own if with no else; the only early return is in the swap
     * branch when immediate search is off.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            dictionary.destroyApp(false);
            dictionary.notifyDestroyed();
        }
        if (c == swapCommand) {
            // Swapping toggles mode between 1 and 2, clears the query and marks the searcher for a
            // reset. A new lookup runs only when immediate search is on.
            dictionary.mode = dictionary.mode == 1 ? 2 : 1;
            input.clear();
            dictionary.searcher.resetPending = true;
            if (!dictionary.settings.isImmediateSearch()) {
                return;
            }
            lookUp();
        }
        if (c == addToTeacherCommand) {
            // With no teacher yet, startTeacher gets the command that asked for it. Otherwise the
            // visible entry is sent to the teacher, or an info screen appears if none is found.
            if (dictionary.teacher == null) {
                dictionary.startTeacher(this, addToTeacherCommand);
            } else {
                if (!showResult()) {
                    dictionary.showInfo(Dict.strings[64], this);
                }
            }
        }

        if (c == runTeacherCommand) {
            if (dictionary.teacher == null) {
                dictionary.startTeacher(this, runTeacherCommand);
            } else {
                dictionary.teacher.refresh();
            }
        }

        if (c == settingsCommand) {
            dictionary.settings.showMenu();
            dictionary.display.setCurrent(dictionary.settings.menu);
        }
        if (c == aboutCommand) {
            // Shown as -123 when the benchmark throws LoadException.
            long benchmark = -123;
            try {
                benchmark = dictionary.settings.runBenchmark();
            } catch (LoadException e) {
            }
            String platform = System.getProperty("microedition.platform");
            // Some platforms return null for this property, so the text "null" is shown instead.
            if (platform == null) {
                platform = "null";
            }
            showInfo(Dict.strings[6],
                    "LIVE Dictionary 2.0 " + dictionary.config.firstLanguage + "-"
                    + dictionary.config.secondLanguage + " " + levelName(dictionary.config.editionCode.charAt(2))
                    + " (" + dictionary.config.editionName + ")" + "\n" +
                    dictionary.config.version + " " + Dict.strings[9] + "\n" +
                    "(c) " + Calendar.getInstance().get(Calendar.YEAR) + " vendor.example\n" +
                    Dict.strings[10] +
                    readResource("/about.txt") + "\n" +
                    "benchmark: " + benchmark + "\n" +
                    "platform: " + platform + "\n",
                    this);
        }
        if (c == helpCommand) {
            showInfo(Dict.strings[31],
                    Dict.strings[32],
                    this);

        }
        if (c == returnCommand) {
            dictionary.display.setCurrent(previousScreen);
        }
        if (c == registerCommand) {
            showRegistration();
        }
        if (c == closeCommand) {
            dictionary.display.setCurrent(this);
        }
        if (c == enterCodeCommand) {
            TextBox textBox = new TextBox(Dict.strings[11],
                    "", 17, TextField.ANY);
            textBox.addCommand(applyCodeCommand);
            textBox.setCommandListener(this);
            dictionary.display.setCurrent(textBox);
        }
        if (c == applyCodeCommand) {
            // Assumes the code entry TextBox is still the current screen, as that is where this
            // command is attached.
            TextBox textBox = (TextBox) dictionary.display.getCurrent();
            // The trimmed code must give a level above 0. It is then stored and applied, and the
            // header is rebuilt from empty lines so that it shows the new level.
            int ul = Controller.levelOf(textBox.getString().trim(), dictionary.config);
            if (ul > 0) {
                unlockLevel = ul;
                dictionary.settings.registrationCode = textBox.getString().trim();
                dictionary.settings.applyCode();
                synchronized (lines) {
                    lines.removeAllElements();
                }
                buildHeader();
                showInfo(Dict.strings[12],
                        Dict.strings[13],
                        this);
            } else {
                showInfo(Dict.strings[14],
                        Dict.strings[15], this);
            }
        }

        if (c == searchCommand) {
            // Clears the internet-search flag so that scrolling can ask for more results again.
            searching = false;
            // Search works as a simulated press of the fire key.
            keyPressed(fireKey);
        }
        if (c == searchOkCommand) {
            searching = false;
            TextBox textBox = (TextBox) dictionary.display.getCurrent();
            // The query is lowercased before it is looked up.
            input.text = textBox.getString().toLowerCase();
            dictionary.display.setCurrent(this);
            lookUp();
        }
        if (c == internetSearchCommand) {
            // An empty query shows string 52. Otherwise the search runs if the level is above 1 or
            // the first character's key value is below 'f'.
            if (input.text.length() == 0) {
                dictionary.showMessage(Dict.strings[52]);
            } else {
                searching = true;
                if (unlockLevel > 1
                        || (input.text.length() > 0
                                && Controller.keyValue(input.text.charAt(0)) < 'f')
                        || input.text.length() == 0) {
                    lookupPending = true;
                    dictionary.internetSearcher.search(input.text);
                } else {
                    showMessage(Dict.strings[59]);
                }
            }
        }
    }

    /**
     * A lookup is allowed when unlocked, when the query is empty, or when Controller.keyValue of
     * its first character is below 'f'; otherwise string 19 replaces the results.
     */
    public final void lookUp() {
        if (unlockLevel > 0
                || input.text.length() == 0
                || Controller.keyValue(input.text.charAt(0)) < 'f') {
            lookupPending = true;
            dictionary.searcher.requestAction(1); // look up the input
        } else {
            showMessage(Dict.strings[19]);
        }
    }

    /** Replaces the shown lines with one message. */
    public final void showMessage(String text) {
        // Scrolls back to the top and clears the pending flag; continuation rows of the message
        // are indented by 3.
        lines.removeAllElements();
        scrollOffset = 0;
        TextLine tl = new TextLine(text, false);
        tl.wrapIndent = 3;
        tl.indentX = 3;
        addLine(tl);
        lookupPending = false;
    }

    /**
     * Reads the resource one byte at a time, turning each byte into one char, so multi-byte
     * encodings are not decoded. On an IOException the text returned describes the error instead.
     */
    private String readResource(String path) {
        DataInputStream in;
        StringBuffer res = new StringBuffer();
        try {
            in = new DataInputStream(getClass().getResourceAsStream(path));
            int read;
            while ((read = in.read()) != -1) {
                res.append((char) read);
            }
            in.close();
        } catch (IOException e) {
            return path + " not found " + e;
        }
        return res.toString();
    }

    /**
     * The form offers code entry, which opens a 17-character box, and close, which returns to the
     * canvas.
     */
    private void showRegistration() {
        Form registration = new Form(Dict.strings[16]);
        StringItem si = new StringItem(null, Dict.strings[17]);
        registration.append(si);
        registration.addCommand(enterCodeCommand);
        registration.addCommand(closeCommand);
        registration.setCommandListener(this);
        dictionary.display.setCurrent(registration);
    }

    /**
     * Remembers the calling screen so that returnCommand can go back to it.
     */
    public final void showInfo(String title, String text, Displayable previous) {
        previousScreen = previous;
        Form form = new Form(title);
        StringItem si = new StringItem(null, text);
        form.append(si);
        form.addCommand(returnCommand);
        form.setCommandListener(this);
        dictionary.display.setCurrent(form);
    }

    /**
     * Appends a piece, breaking text that would cross the screen width into several TextLines that
     * each end a row. A piece starts at the previous piece's endX unless that piece ended a row.
     * Image-only pieces are appended unchanged.
     */
    public final void addLine(TextLine line) {
        synchronized (lines) {
            int linex = 0, endx = 0;
            Object o;

            if (line.text != null) {
                if (lines.size() > 0) {
                    o = lines.lastElement();
                    if (o instanceof TextLine) {
                        TextLine prevLine = (TextLine) o;
                        linex = prevLine.endsLine ? 0 : prevLine.endX;
                    }
                }

                Font f = plainFont;
                if (line.bold) {
                    f = boldFont;
                }
                TextRenderer tr = null;
                if (line.useRenderer) {
                    tr = textRenderer;
                }

                // Fits when the total is under the width. For example, x 40 plus indent 3 plus 100
                // pixels of text on a 176-pixel screen is 143, so the piece is appended whole with
                // endX 143.
                if (linex + line.indentX + f.stringWidth(line.text) < width) {
                    if (tr != null)
                        endx = tr.measure(line.text);
                    else
                        endx = f.stringWidth(line.text);
                    line.endX = linex + line.indentX + endx;
                    lines.addElement(line);
                } else {
                    // Builds the row one character at a time and breaks once the width would pass
                    // width - 6.
                    StringBuffer lineSB = new StringBuffer();
                    char c = 0;
                    for (int i = 0; i < line.text.length(); i++) {
                        c = line.text.charAt(i);
                        lineSB.append(c);
                        if (tr != null)
                            endx = tr.measure(lineSB.toString());
                        else
                            endx = f.stringWidth(lineSB.toString());
                        if (linex + line.indentX + endx > width - 6) { //wrap
                            // split() supplies the TextLine for the finished row. The original
                            // line carries on with the rest of the text.
                            TextLine previous = line.split();
                            // The character that overflowed is dropped and i steps back, so it is
                            // read again as the first character of the next row.
                            lineSB.deleteCharAt(lineSB.length() - 1);
                            i--;
                            // Avoids leaving a single letter on either side of a break. For "hello
                            // world" overflowing at 'o', "hell" would leave "o" alone, so one more
                            // letter moves down: the row becomes "hel-" and "lo world" follows.
                            if (i + 2 < line.text.length()
                                    && i - 1 >= 0) {
                                if (line.text.charAt(i) != ' ' && line.text.charAt(i-1) == ' '
                                        && line.text.charAt(i+1) != ' ') {
                                    lineSB.deleteCharAt(lineSB.length() - 1);
                                    i--;
                                    c = line.text.charAt(i);
                                }
                                if (line.text.charAt(i) != ' ' && line.text.charAt(i+1) != ' '
                                        && line.text.charAt(i+2) == ' ') {
                                    lineSB.deleteCharAt(lineSB.length() - 1);
                                    i--;
                                    c = line.text.charAt(i);
                                }
                            }
                            String rowText = lineSB.toString();
                            // A hyphen is added only when the break falls inside a word, that is
                            // when neither the last kept character nor the row's end is a space.
                            if (rowText.length() > 0 && c != ' '
                                    && rowText.charAt(rowText.length() - 1) != ' ') {
                                rowText += '-';
                            }
                            previous.text = rowText;
                            previous.endsLine = true;
                            lines.addElement(previous);
                            linex = 0;
                            // Rows after the first start at x 0 with wrapIndent.
                            line.indentX = line.wrapIndent;

                            // A space at the start of the next row is skipped.
                            if (line.text.charAt(i+1) == ' ') {
                                i++;
                            }
                            lineSB.delete(0, lineSB.length());
                        }
                    }
                    /* add the rest */
                    if (lineSB.length() > 0) {
                        line.text = lineSB.toString();
                        line.endX = linex + line.indentX + endx;
                        lines.addElement(line);
                    }
                }
            } else {
                lines.addElement(line);
            }
        }
    }

    /**
     * Lowercases the code letter: 'a', 'b' and 'c' give names, and any other letter gives "Extra".
     */
    private static String levelName(char c) {
        switch (Character.toLowerCase(c)) {
            case 'a' :
                return "Mini";
            case 'b' :
                return "Normal";
            case 'c' :
                return "Maxi";
        }
        return "Extra";
    }
    
    /**
     * Highlighted entries are bold with indent 3; others are plain with indent 10. Pieces are
     * added in order: article, source, bracketed pronunciation, then target. A Phrase marker
     * follows them, primary if highlighted, holding the article, source and target without the
     * pronunciation.
     */
    public final void addEntry(String source,
            String target, boolean highlight) {
        String sourcePhrase = "";
        boolean bold = false;
        int indent = 10;
        if (highlight) {
            indent = 3;
            bold = true;
        }
        int wrapIndent = indent;
        String article = null;

        // A one-character target is only an article. A target whose second character is a space
        // starts with one: "r Hund" gives article "r" and target "Hund".
        if (target.length() == 1) {
            article = target;
            target = "";
        }
        if (target.length() > 1 && target.charAt(1) == ' ') {
            article = target.substring(0, 1);
            target = target.substring(2);
        }

        String pronunciation = null;
        // Text after the "ɒ" marker becomes the pronunciation and is removed from the target.
        int open = target.indexOf("ɒ");
        if (open > -1) {
            pronunciation = target.substring(open + 1);
            target = target.substring(0, open);
        }

        // Style 0 drops the article, style 2 spells out r, e and s as der, die and das, and any
        // other style keeps the letter as it is.
        switch (dictionary.settings.articleStyle()) {
            case 0:
                article = null;
                break;
            case 2:
                if (article != null) {
                    if (article.equals("r")) {
                        article = "der";
                    }
                    if (article.equals("e")) {
                        article = "die";
                    }
                    if (article.equals("s")) {
                        article = "das";
                    }
                }
                break;
            default:
                break;
        }
        
        boolean gotArticle = false;
        if (article != null) {
            TextLine line = new TextLine(article + " ", bold);
            line.endsLine = false;
            line.indentX = wrapIndent;
            gotArticle = true;
            addLine(line);
            sourcePhrase += article + " ";
        }
        TextLine sourcePart = new TextLine(source + " ", bold);
        // The source piece ends the row only when neither a pronunciation nor a target follows it.
        // After an article it keeps no indent, so it continues that row.
        sourcePart.endsLine = pronunciation == null && target.length() == 0;
        sourcePart.wrapIndent = wrapIndent;
        if (!gotArticle) {
            sourcePart.indentX = wrapIndent;
        }
        addLine(sourcePart);
        sourcePhrase += source + " ";

        if (pronunciation != null) {
            TextLine pronunciationPart = new TextLine("[" + pronunciation + "]", false);
            // The pronunciation is drawn and measured by textRenderer instead of a font.
            pronunciationPart.useRenderer = true;
            pronunciationPart.endsLine = target.length() == 0;
            pronunciationPart.wrapIndent = wrapIndent;
            addLine(pronunciationPart);
        }
        if (target.length() > 0) {
            TextLine targetPart = new TextLine(" " + target, false);
            targetPart.wrapIndent = wrapIndent;
            addLine(targetPart);
            sourcePhrase += target;
        }
        int kind = Phrase.SECONDARY;
        if (highlight) kind = Phrase.PRIMARY;
        Phrase phrase = new Phrase(kind, sourcePhrase.trim());
        // Added straight to the vector, bypassing addLine, since a Phrase takes no space on
        // screen.
        lines.addElement(phrase);
    }

}
