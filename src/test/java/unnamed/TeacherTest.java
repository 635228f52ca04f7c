/*
 * Holding '*' sends the first headword on screen and its translations to the teacher, which shows
 * them as "word - translations". Holding '#' lists every kept pair, and the pairs outlive a
 * restart.
 */
package unnamed;

import com.dorlaro.dict.Dict;

import org.junit.Test;

import static unnamed.Phone.*;

public class TeacherTest {

    @Test
    public void heldStarKeepsTheFirstHeadwordOnScreenWithItsTranslations() throws Exception {
        start();
        type("car");
        // "car" has two translations, which the teacher shows joined by " / ". "cat" below it is
        // not kept.
        waitFor("[car]\ncar \ns Auto \nr Wagen \ncat");
        hold('*');
        waitFor("Teacher\ncar - s Auto / r Wagen\n");
        pick("Back");
        waitFor("[car]");
    }

    @Test
    public void heldStarKeepsTheLastHeadwordInTheList() throws Exception {
        start();
        type("eye");
        waitFor("[eye]\neye \ns Auge \n");
        hold('*');
        waitFor("Teacher\neye - s Auge\n");
    }

    @Test
    public void heldHashShowsTheKeptPairsAlsoAfterARestart() throws Exception {
        start();
        type("book");
        waitFor("[book]\nbook");
        hold('*');
        waitFor("Teacher\nbook - s Buch\n");
        pick("Back");
        waitFor("[book]");
        // restart, unlike start, keeps the stored pairs, so '#' can still list "book".
        restart();
        waitFor("Trial mode");
        hold('#');
        waitFor("Teacher\nbook - s Buch\n");
        pick("Back");
        waitFor("Trial mode");
    }

    @Test
    public void withNoWordOnScreenHeldStarTellsToFindOne() throws Exception {
        start();
        waitFor("Trial mode");
        // With nothing typed there is no word to keep, so Dict.strings[64] is shown instead of the
        // teacher.
        hold('*');
        waitFor(Dict.strings[64]);
    }
}
