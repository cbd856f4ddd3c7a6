/*
 * Plays the fourth chapter through Igrok. One run answers 2, 1, 2 at its three choices, checking
 * each branch's lines and the three answers saved at 306. Other tests check the back arrow at step
 * 0, just after a choice and at the end, and check that the menu button leaves for Urovni.
 */
package game.wolf.depressionclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Story4Test {

    static final int[] SPRITES = {R.id.empty, R.id.evi, R.id.rayan, R.id.trener, R.id.paren1};

    @Test
    public void playsToTheEndThroughEachAnswersOwnBranch() {
        Igrok igrok = Igrok.otkrit(R.id.story4, Story4.class);
        igrok.playTo(33);
        // By step 33 the scene has changed to the street.
        assertEquals(R.drawable.street1, igrok.image(R.id.background));
        // Answer 2 at the first choice; steps 80 and 82 show that branch's lines for Evi and then
        // the Coach.
        igrok.playTo(80, 2);
        igrok.assertLine("Evi", "story4_80_evelina_2", R.id.evi, SPRITES);
        igrok.playTo(82);
        igrok.assertLine("Coach", "story4_82_trener_2", R.id.trener, SPRITES);
        igrok.playTo(192, 1);
        assertEquals("story4_192_evelina_1", igrok.text(R.id.razgovor));
        igrok.playTo(271, 2);
        assertEquals("story4_271_evelina_2", igrok.text(R.id.razgovor));
        igrok.playTo(272);
        assertEquals("story4_272_raskaz_2", igrok.text(R.id.razgovor));

        igrok.playTo(306);
        // The saved answers follow the choices in order: veryuVRayana 2, lojisNaKolenki 1,
        // poceluyAvtobus 2, with level 4.
        assertEquals(4, Igrok.save().getInt("lvlCompleted", 0));
        assertEquals(2, Igrok.save().getInt("veryuVRayana", 0));
        assertEquals(1, Igrok.save().getInt("lojisNaKolenki", 0));
        assertEquals(2, Igrok.save().getInt("poceluyAvtobus", 0));
        igrok.assertEndPanel("story4_konec");
    }

    @Test
    public void backArrowStaysAtStepZero() {
        Igrok igrok = Igrok.otkrit(R.id.story4, Story4.class);
        // With no step before 0, back leaves dalee1 at 0 and the opening caption in place.
        igrok.tap(igrok.view(R.id.txtBack));
        assertEquals(0, igrok.step());
        assertEquals("story4_0_black", igrok.text(R.id.chernotaTxt));
    }

    @Test
    public void backWithinASecondOfAChoiceLeavesItsAnswersUnarmed() {
        Igrok igrok = Igrok.otkrit(R.id.story4, Story4.class);
        igrok.playTo(79);
        // Back from the choice at 79 to 78, then a tap on otvet1 after 1.1 s: the step reaches 79,
        // but viborBackAllowed stays true, so no answer was taken.
        igrok.tap(igrok.view(R.id.txtBack));
        assertEquals(78, igrok.step());
        igrok.pause(1100);
        igrok.tap(igrok.view(R.id.otvet1));
        assertEquals(79, igrok.step());
        assertTrue(igrok.flag("viborBackAllowed"));
    }

    @Test
    public void menuButtonLeavesForUrovni() {
        Igrok igrok = Igrok.otkrit(R.id.story4, Story4.class);
        igrok.tap(igrok.view(R.id.nazadvmenu));
        igrok.assertLeftForUrovni();
    }

    @Test
    public void secondFinishKeepsSavedAnswersAndAHigherLevelAndBackDoesNothingAtTheEnd() {
        // Every answer saved as 1 and level 6 before the run; playTo then answers 2 at all three
        // choices.
        Igrok.save().edit().putInt("lvlCompleted", 6).putInt("veryuVRayana", 1)
                .putInt("lojisNaKolenki", 1).putInt("poceluyAvtobus", 1).commit();
        Igrok igrok = Igrok.otkrit(R.id.story4, Story4.class);
        igrok.playTo(306, 2, 2, 2);
        // None of the answers is overwritten and the level is not lowered to 4.
        assertEquals(6, Igrok.save().getInt("lvlCompleted", 0));
        assertEquals(1, Igrok.save().getInt("veryuVRayana", 0));
        assertEquals(1, Igrok.save().getInt("lojisNaKolenki", 0));
        assertEquals(1, Igrok.save().getInt("poceluyAvtobus", 0));

        // At the end back neither moves the step nor vibrates, and the text stays
        // story4_305_trener.
        igrok.tap(igrok.view(R.id.txtBack));
        assertEquals(306, igrok.step());
        assertEquals("story4_305_trener", igrok.text(R.id.razgovor));
        assertEquals(0, igrok.vibrated());
    }
}
