/*
 * Opens each of the three chapters from Urovni's buttons and checks the caption each starts on;
 * Story1, with no tutComplete saved, opens on the tutorial caption.
 */
package game.wolf.depressionclub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrovniTest {

    @Test
    public void eachChapterButtonOpensItsChapterAtItsOpeningCaption() {
        assertEquals("story0_0_black_tut",
                Igrok.otkrit(R.id.story1, Story1.class).text(R.id.chernotaTxt));
        assertEquals("story4_0_black", Igrok.otkrit(R.id.story4, Story4.class).text(R.id.chernotaTxt));
        assertEquals("story6_0_black", Igrok.otkrit(R.id.story6, Story6.class).text(R.id.chernotaTxt));
    }
}
