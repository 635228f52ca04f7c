/*
 * Starts the dictionary before each test and checks the rendered screen text after typing,
 * deleting, scrolling, switching direction and changing settings. Each expected screen shows the
 * input in brackets and then the rows. The tests cover folding, the trial cut-off, multi-tap
 * timing, wrapping and both search modes.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

public class LookupTest {

    private Dict dict;

    @Before
    public void startDictionary() throws Exception {
        dict = start();
        waitFor("Trial mode");
    }

    private int key(int gameAction) {
        return dict.canvas.getKeyCode(gameAction);
    }

    private void waitForScrollOffset(int offset) throws InterruptedException {
        // Polls up to 100 times at 20 ms, then asserts, so a slow scroll fails with the actual
        // offset.
        for (int i = 0; i < 100 && dict.canvas.scrollOffset != offset; i++) {
            Thread.sleep(20);
        }
        assertEquals(offset, dict.canvas.scrollOffset);
    }

    @Test
    public void typingShowsTheFirstHeadwordNotBeforeTheInput() throws Exception {
        type("book");
        waitFor("[book]\nbook [bʊk]\ns Buch \nbottle \ne Flasche \n");
        // "bookx" folds after book and before bottle, so the look-up shows the not-found row above
        // bottle.
        type("x");
        waitFor("[bookx]\nNot found\nbottle \n");
    }

    @Test
    public void headwordsAreOrderedAndComparedByFoldedLetters() throws Exception {
        assertEquals('c', Controller.keyValue('Č'));
        assertEquals('a', Controller.keyValue('Ä'));
        assertEquals('s', Controller.keyValue('ß'));
        assertEquals('u', Controller.keyValue('ů'));
        assertEquals('-', Controller.keyValue('-'));
        // SearchInput lowercases Ä to ä and the look-up folds it to a, so the entry for baby
        // matches.
        type("BÄ");
        waitFor("[bä]\nbaby \n");
    }

    @Test
    public void trialShowsOnlyWordsUnderAToE() throws Exception {
        type("g");
        // In trial, a search under g shows the trial message instead of entries.
        waitFor("[g]\nIn trial mode you can search ");
        press(key(Canvas.LEFT));
        type("e");
        waitFor("eye \n");
        // Scrolls well past the last entry under e; showEntries must not append any headword from
        // f on.
        for (int i = 0; i < 20; i++) {
            press(key(Canvas.DOWN));
        }
        Thread.sleep(300);
        assertFalse(screen(), screen().indexOf("father") > -1);
    }

    @Test
    public void deleteRemovesALetterAndHeldDeleteTheWord() throws Exception {
        type("bo");
        waitFor("[bo]\nboat");
        press(key(Canvas.LEFT));
        waitFor("[b]\nbaby");
        type("ab");
        waitFor("[bab]\nbaby");
        press('*');
        waitFor("[ba]\nbaby");
        hold(key(Canvas.LEFT));
        waitFor("[]\n\nEN-DE Normal");
    }

    @Test
    public void scrollingMovesByRowsAndAppendsTheNextEntries() throws Exception {
        type("a");
        waitFor("[a]\nabout [əˈbaʊt]\nüber \netwa \nabove \noben \nüber \n");
        press(key(Canvas.DOWN));
        waitForScrollOffset(1);
        // The '#' key also moves the offset by one row.
        press('#');
        waitForScrollOffset(2);
        press(key(Canvas.UP));
        waitForScrollOffset(1);
        assertFalse(screen().indexOf("cat ") > -1);
        // Keeps scrolling, up to 100 presses, until appended entries reach the ones under c.
        for (int i = 0; i < 100 && screen().indexOf("cat [kæt]") < 0; i++) {
            press(key(Canvas.DOWN));
            Thread.sleep(30);
        }
        waitFor("cat [kæt]");
    }

    @Test
    public void aFragmentAfterAWrappedOneGoesOnFromWhereTheRowEnds() throws Exception {
        type("cou");
        // The pronunciation starts on the row where the wrapped headword ends and then wraps
        // itself.
        waitFor("[cou]\ncould you speak more slo-\nwly please [kʊd juː spiːk mɔː \nˈsləʊli pliːz]\n");
    }

    @Test
    public void withImmediateSearchOffFireStartsTheLookUp() throws Exception {
        set(new int[] {3, 1});
        // Immediate search is off, so the letter leaves the start screen in place until fire is
        // pressed.
        type("b");
        Thread.sleep(300);
        waitFor("[b]\n\nEN-DE Normal");
        press(key(Canvas.FIRE));
        waitFor("[b]\nbaby");
    }

    @Test
    public void textBoxInputLooksUpWhatWasTyped() throws Exception {
        set(new int[] {4, 1});
        // With text entry allowed, a digit opens a text box instead of typing.
        press('2');
        waitFor(Dict.strings[41]);
        ((TextBox) display().getCurrent()).setString("Cat");
        pick(Dict.strings[40]);
        // The text from the box is looked up in lowercase.
        waitFor("[cat]\ncat [kæt]");
    }

    @Test
    public void reverseLooksUpTheOtherIndex() throws Exception {
        pick("Reverse");
        // Mode 2 makes the look-up read /index2.bin.
        assertEquals(2, dict.mode);
        type("buch");
        // Reverse entries carry the article as the headword's target, and book with its
        // pronunciation becomes the translation.
        waitFor("[buch]\ns Buch \nbook [bʊk]\n");
    }

    @Test
    public void digitKeysTypeLettersByMultiTap() throws Exception {
        press('2');
        press('2');
        press('2');
        press('3');
        waitFor("[cd]");
        // A pause longer than TAP_TIMEOUT ends the run, so the next 3 starts a new d instead of
        // cycling to e; 0 then adds a space.
        Thread.sleep(1100);
        press('3');
        press('0');
        waitFor("[cdd ]");
    }
}
