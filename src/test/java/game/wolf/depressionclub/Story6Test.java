/*
 * Plays the sixth chapter through Igrok, checking its scene and sprite changes and the choice at
 * 145. It also covers the back arrow, both on an open choice and across Rayan's change of clothes
 * at step 100. The last test checks the three ways back to Urovni: the menu button, the end button
 * at 312 and the system back key.
 */
package game.wolf.depressionclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Story6Test {

    static final int[] SPRITES = {R.id.empty, R.id.evi, R.id.rayan, R.id.trener, R.id.journal,
            R.id.boec, R.id.champ};

    @Test
    public void playsToTheEndWithItsSceneAndSpriteChanges() {
        Igrok igrok = Igrok.otkrit(R.id.story6, Story6.class);
        igrok.playTo(75);
        // By step 75 the background is the locker room.
        assertEquals(R.drawable.lockerroom1, igrok.image(R.id.background));
        igrok.playTo(114);
        igrok.assertLine("Rayan", "story6_114_rayan", R.id.rayan, SPRITES);
        // Rayan is in fight form by 114, and Evi's sprite smiles by 123.
        assertEquals(R.drawable.rayan_fightform_obich, igrok.image(R.id.rayan));
        igrok.playTo(123);
        assertEquals(R.drawable.evi_ulica_ulibka, igrok.image(R.id.evi));
        igrok.playTo(146, 1);
        assertEquals("story6_146_evelina_1", igrok.text(R.id.razgovor));

        igrok.playTo(312);
        assertEquals(6, Igrok.save().getInt("lvlCompleted", 0));
        igrok.assertEndPanel("story6_konec");
    }

    @Test
    public void backOnAnOpenChoiceClosesItAndGoesBack() {
        Igrok igrok = Igrok.otkrit(R.id.story6, Story6.class);
        igrok.playTo(145);
        // After 1.1 s the answers are up; back then hides otvet1, makes otvet2 unclickable and
        // returns to 144's line.
        igrok.pause(1100);
        igrok.tap(igrok.view(R.id.txtBack));
        assertEquals(144, igrok.step());
        assertEquals(0f, igrok.view(R.id.otvet1).getAlpha(), 0f);
        assertFalse(igrok.view(R.id.otvet2).isClickable());
        assertEquals("story6_144_trener", igrok.text(R.id.razgovor));
        // The choice can be reached again and this time answered 2.
        igrok.playTo(145);
        igrok.playTo(146, 2);
        assertEquals("story6_146_evelina_2", igrok.text(R.id.razgovor));
    }

    @Test
    public void steppingBackToStep100PutsRayanBackInHisStreetClothes() {
        Igrok igrok = Igrok.otkrit(R.id.story6, Story6.class);
        igrok.playTo(114);
        // Back one step at a time down to 100, where Rayan is in street clothes again.
        while (igrok.step() > 100)
            igrok.tap(igrok.view(R.id.txtBack));
        assertEquals(R.drawable.rayan_ulica_obich, igrok.image(R.id.rayan));
        igrok.playTo(101);
        igrok.assertLine("Coach", "story6_101_trener", R.id.trener, SPRITES);
        // At 101 the Coach's sprite does not carry Rayan's street image.
        assertNotEquals(R.drawable.rayan_ulica_obich, igrok.image(R.id.trener));
    }

    @Test
    public void menuButtonEndButtonAndBackKeyLeaveForUrovni() {
        Igrok igrok = Igrok.otkrit(R.id.story6, Story6.class);
        igrok.tap(igrok.view(R.id.nazadvmenu));
        igrok.assertLeftForUrovni();

        igrok = Igrok.otkrit(R.id.story6, Story6.class);
        ((Story6) igrok.activity).dalee1 = 311;
        igrok.playTo(312);
        igrok.tap(igrok.view(R.id.vmenuEndButton));
        igrok.assertLeftForUrovni();

        igrok = Igrok.otkrit(R.id.story6, Story6.class);
        // DOWN then UP of the back key, as a real key press gives.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            igrok.activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        igrok.assertLeftForUrovni();
    }
}
