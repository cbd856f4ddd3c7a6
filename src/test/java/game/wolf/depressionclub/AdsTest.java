/*
 * Checks through Igrok when a chapter loads and shows interstitials. googleAdsLoaded counts the
 * "loaded" log lines under the tag TAG, and each test reads the chapter's showAd and
 * yandexAdLoaded fields by reflection around a scene change. Robolectric gives each test empty
 * preferences and an empty log.
 */
package game.wolf.depressionclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** How many Google interstitials have reported loaded: the chapters log each one. */
    static long googleAdsLoaded() {
        // Counting rather than only checking for a line is what lets the first test tell a reload,
        // 2, from the opening load alone, 1.
        return ShadowLog.getLogsForTag("TAG").stream().filter(item -> item.msg.equals("loaded")).count();
    }

    @Test
    public void armedSceneChangeShowsTheGoogleAdOnceAndLoadsAFreshOne() {
        Igrok igrok = Igrok.otkrit(R.id.story1, Story1.class);
        // otkrit ends with pause(0), which idles the main looper, so a load posted during setup
        // has reported by now.
        assertEquals(1, googleAdsLoaded());
        igrok.playTo(59);
        assertTrue(igrok.flag("showAd"));
        // Step 60 is the scene change: the armed flag is cleared, and the count going from 1 to 2
        // shows a new ad was requested after the shown one.
        igrok.playTo(60);
        assertFalse(igrok.flag("showAd"));
        assertEquals(2, googleAdsLoaded());
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianSystemLanguageLoadsAndShowsTheYandexAd() {
        Igrok igrok = Igrok.otkrit(R.id.story4, Story4.class);
        assertTrue(igrok.flag("yandexAdLoaded"));
        igrok.playTo(33);
        assertFalse(igrok.flag("showAd"));
        assertTrue(igrok.flag("yandexAdLoaded"));
        assertEquals(0, googleAdsLoaded());
    }

    @Test
    public void noAdLoadsOrShowsOnceAdsAreBoughtOff() {
        // commit writes the value before the chapter reads SaveAds when it opens; adoffbuy 1
        // stands for ads bought off.
        RuntimeEnvironment.getApplication().getSharedPreferences("SaveAds", Context.MODE_PRIVATE)
                .edit().putInt("adoffbuy", 1).commit();
        Igrok igrok = Igrok.otkrit(R.id.story6, Story6.class);
        igrok.playTo(75);
        // showAd still arms at 75, yet nothing was ever loaded, so the count stays 0.
        assertTrue(igrok.flag("showAd"));
        assertEquals(0, googleAdsLoaded());
    }

    @Test
    public void sceneChangeThatIsNotArmedShowsNoAd() {
        Igrok igrok = Igrok.otkrit(R.id.story6, Story6.class);
        ((Story6) igrok.activity).dalee1 = 258;
        igrok.playTo(260);
        assertEquals(R.drawable.lockerroom1, igrok.image(R.id.background));
        assertEquals(1, googleAdsLoaded());
    }
}
