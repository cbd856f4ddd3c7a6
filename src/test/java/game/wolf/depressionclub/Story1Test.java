/*
 * Plays the first chapter through Igrok and checks what it shows and saves. A first run goes
 * through the tutorial captions, while a saved tutComplete makes the chapter start at step 3.
 * Between those come scene backgrounds, the choice at 91, and the lvlCompleted and popitkaOtvetit
 * values saved at 349. Other tests check the back arrow and the menu button against the step read
 * from dalee1.
 */
package game.wolf.depressionclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Story1Test {

    /**
     * assertLine expects the speaker's sprite among these at alpha 1 and every other one at 0.
     */
    static final int[] SPRITES = {R.id.empty, R.id.evi, R.id.rayan, R.id.lili, R.id.agata, R.id.zak,
            R.id.devushka1, R.id.paren1};

    @Test
    public void firstRunPlaysTheTutorialAndTheChapterToItsEnd() {
        Igrok igrok = Igrok.otkrit(R.id.story1, Story1.class);
        // With tutComplete unset the chapter starts at 0 and shows the _tut captions; the flag is
        // saved by step 6.
        igrok.playTo(1);
        assertEquals("story1_1_black_tut", igrok.text(R.id.chernotaTxt));
        igrok.playTo(5);
        assertEquals("story1_5_opisanie_tut", igrok.text(R.id.razgovor));
        igrok.playTo(6);
        assertTrue(Igrok.save().getBoolean("tutComplete", false));
        igrok.playTo(7);
        igrok.assertLine("Evi", "story1_7_evi", R.id.evi, SPRITES);

        igrok.playTo(58);
        assertEquals(R.drawable.street1, igrok.image(R.id.background));
        // The school background appears at 60 after the scene change that playTo waits out while
        // the screen is not clickable.
        igrok.playTo(60);
        assertEquals(R.drawable.school1, igrok.image(R.id.background));

        igrok.playTo(91);
        assertEquals("story1_91_evi_vibor2", igrok.text(R.id.otvet2));
        // The single answer, 2, goes to the choice reached after 91, so step 92 shows its _2 line.
        igrok.playTo(92, 2);
        igrok.assertLine("Evi", "story1_92_evi_2", R.id.evi, SPRITES);
        igrok.playTo(93);
        assertEquals("story1_93_raskaz_2", igrok.text(R.id.razgovor));

        // At 349 the chapter saves level 1 and the answer given, here 2, as popitkaOtvetit, and
        // shows its end panel.
        igrok.playTo(349);
        assertEquals(1, Igrok.save().getInt("lvlCompleted", 0));
        assertEquals(2, Igrok.save().getInt("popitkaOtvetit", 0));
        igrok.assertEndPanel("story1_konec");
    }

    @Test
    public void laterRunOpensAtStepThreeWithTheUsualCaptions() {
        // Written before otkrit, so the chapter finds it when it starts.
        Igrok.save().edit().putBoolean("tutComplete", true).commit();
        Igrok igrok = Igrok.otkrit(R.id.story1, Story1.class);
        assertEquals(3, igrok.step());
        assertEquals("story1_3_black", igrok.text(R.id.chernotaTxt));
        igrok.playTo(4);
        assertEquals("story1_4_black", igrok.text(R.id.chernotaTxt));
        igrok.playTo(5);
        assertEquals("story1_5_opisanie", igrok.text(R.id.razgovor));
    }

    @Test
    public void menuButtonLeavesForUrovni() {
        Igrok igrok = Igrok.otkrit(R.id.story1, Story1.class);
        igrok.tap(igrok.view(R.id.nazadvmenu));
        igrok.assertLeftForUrovni();
    }

    @Test
    public void backArrowShowsThePreviousLine() {
        Igrok igrok = Igrok.otkrit(R.id.story1, Story1.class);
        igrok.playTo(8);
        // One tap on the back arrow takes dalee1 from 8 to 7 and restores that step's speaker,
        // line and sprites.
        igrok.tap(igrok.view(R.id.txtBack));
        assertEquals(7, igrok.step());
        igrok.assertLine("Evi", "story1_7_evi", R.id.evi, SPRITES);
    }

    @Test
    public void backRightAfterAnAnswerIsRefusedWithAVibration() {
        Igrok.save().edit().putBoolean("tutComplete", true).commit();
        Igrok igrok = Igrok.otkrit(R.id.story1, Story1.class);
        igrok.playTo(92, 1);
        // Back right after answering is refused: the step stays 92 and the phone vibrates for 250
        // ms.
        igrok.tap(igrok.view(R.id.txtBack));
        assertEquals(92, igrok.step());
        assertEquals(250, igrok.vibrated());

        // One step later back works again and returns to 92 with the answer-1 line.
        igrok.playTo(93);
        igrok.tap(igrok.view(R.id.txtBack));
        assertEquals(92, igrok.step());
        assertEquals("story1_92_evi_1", igrok.text(R.id.razgovor));
    }

    @Test
    public void secondFinishKeepsAHigherLevelAndTheFirstAnswer() {
        Igrok.save().edit().putBoolean("tutComplete", true).putInt("lvlCompleted", 4)
                .putInt("popitkaOtvetit", 1).commit();
        Igrok igrok = Igrok.otkrit(R.id.story1, Story1.class);
        // Finishing with answer 2 leaves both saved values as they were: level 4 is not lowered to
        // 1 and the first answer 1 is not overwritten.
        igrok.playTo(349, 2);
        assertEquals(4, Igrok.save().getInt("lvlCompleted", 0));
        assertEquals(1, Igrok.save().getInt("popitkaOtvetit", 0));
    }
}
