/*
 * Runs one story chapter as an Android activity. dalee1 is the step counter: taps on clickscreen
 * raise it, txtBack lowers it, and changeStory maps each value to one of three things, a speaker
 * and text line through dialogueSwitch, a covered background change through changeScene, or a
 * two-answer screen through otklEkran and vklEkran. Three answer pairs store 1 or 2 in vibor1,
 * vibor2 and vibor3; these choose the branch lines after each pair and are written to
 * SharedPreferences, with the level mark, at the last step. The flags clickable, backAllowed and
 * viborBackAllowed are shared by the tap, back, answer and scene code, and they decide which input
 * is honoured at each moment. Timers run delayed work on their own threads and hand it to the UI
 * thread, while interstitial ads from one of two networks, picked by system language, are loaded
 * at start and shown at scene changes unless adoffbuy is 1.
 */
package game.wolf.depressionclub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Story4 extends AppCompatActivity{

    /**
     * dalee1 is the step read by changeStory, starting at 0. vibor1, vibor2 and vibor3 stay 0
     * until the matching answer pair is pressed, then hold 1 or 2. veryuVRayana, lojisNaKolenki,
     * poceluyAvtobus and lvlCompleted are read from the "Save" preferences and rewritten at step
     * 306. adoffbuy equal to 1 turns all ad loading and showing off.
     */
    int dalee1 = 0, vibor1 = 0, vibor2 = 0, vibor3 = 0, veryuVRayana, lojisNaKolenki, poceluyAvtobus, lvlCompleted, adoffbuy;
    /**
     * Full-screen view whose touches advance the story; a 16 ms timer invalidates it.
     */
    View clickscreen;
    /**
     * Taken from the system configuration rather than the app's, and its language code chooses the
     * ad network both at load time and at show time.
     */
    Locale locale;
    Vibrator vbr;
    RelativeLayout topButtons, background, chapterEndLayout; Button nazad;
    TextView razgovor, imya, chernotaTxt, textEndChapter, vmenuEndButton;
    Button otvet1, otvet2; ImageView txtBack;
    ImageView empty, evi, rayan, trener, paren;
    /**
     * Index i here matches characterNames[i] and the character argument of dialogueSwitch and
     * otklEkran: 0 is the empty image with the tochki name, used for narration, and 1 to 4 are
     * speakers. The initializer runs before any view exists, so it copies null fields; the slots
     * hold real views only after onCreate fills them, and nothing may touch them before that.
     */
    ImageView[] characters =  { empty, evi, rayan, trener, paren};
    int[] characterNames = { R.string.tochki, R.string.evi, R.string.rayan, R.string.trener, R.string.paren};
    /**
     * Set true at each scene-change step (32, 93, 198) and checked by show5secAd. It is cleared
     * when a Google ad is dismissed or a Yandex ad is shown, so a new ad waits for the next scene
     * step.
     */
    boolean showAd = false;
    /**
     * Built once and reused by every loadYandexAd call, including the reload after each shown ad.
     */
    final AdRequest adRequestYan = new AdRequest.Builder().build();
    private InterstitialAd mInterstitialAd;
    /**
     * True only between a Yandex load success and that ad being shown or a load failing;
     * show5secAd checks it because the Yandex object exists before it has content.
     */
    boolean yandexAdLoaded;
    private com.yandex.mobile.ads.interstitial.InterstitialAd mInterstitialAdYan;

    /**
     * Shared input gates. clickable lets taps advance and, together with backAllowed, lets txtBack
     * step back. viborBackAllowed is true while an answer screen is open and lets txtBack leave it
     * even though clickable is false. backAllowed false makes txtBack vibrate instead. chernotaOn
     * marks overlay text put up by chernotaTxtChange, so the next dialogueSwitch fades it once.
     */
    boolean movingForward = true; boolean clickable = true; boolean viborBackAllowed = false; boolean backAllowed = true; boolean chernotaOn = false;
    /**
     * One Timer per delay used by changeScene: the short one fires at 1000 ms to swap scene and
     * step, the long one at 1500 ms to lift the cover. Each Timer runs its tasks in order on its
     * own thread.
     */
    Timer chernotaTimerLong = new Timer();  Timer chernotaTimerShort = new Timer();
    /**
     * Redraws clickscreen; onDestroy stops it with the other timers.
     */
    Timer t;
    /**
     * Two preference files: "SaveAds" is only read here, for adoffbuy, while "Save" holds progress
     * and is written through editor.
     */
    SharedPreferences saveInt, saveIntForAdOff; SharedPreferences.Editor editor;
    /**
     * 16 ms between redraws, about 62 per second.
     */
    private static final long TIMER_INTERVAL = 16;
    /**
     * Created with the activity on the main thread and bound to its Looper, so Runnables posted
     * from timer threads run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Delays attaching the answer listeners at steps 79, 191 and 270.
     */
    Timer otvetiClickable = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those calls find nothing.
        setContentView(R.layout.activity_story4);

        // The top button and the end-of-chapter button both leave through nazad.
        nazad = findViewById(R.id.nazadvmenu);
        nazad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nazad();
            }
        });
        vmenuEndButton = findViewById(R.id.vmenuEndButton);
        vmenuEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nazad();
            }
        });

        // Applied once here and again whenever the window regains focus.
        hideSystemUI();

        // Starts at 0 ms. A task may fire before clickscreen is assigned below, but its posted
        // Runnable cannot run until onCreate returns on the main thread, and by then clickscreen
        // is set.
        t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run off the UI thread, so the view call is handed to handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Forces clickscreen to redraw on every tick.
                        clickscreen.invalidate();
                    }
                });
            }
        }, 0L, TIMER_INTERVAL);

        // ConfigurationCompat gives the device's locale list, and get(0) is its first entry.
        locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        // Used only for the 250 ms buzz when back is refused.
        vbr = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        saveIntForAdOff = getSharedPreferences("SaveAds", MODE_PRIVATE);
        // Defaults to 0 when nothing was saved, so ads stay on unless the stored value is exactly
        // 1.
        adoffbuy = saveIntForAdOff.getInt("adoffbuy", 0);
        if (adoffbuy != 1) {
            // Russian-language devices get the Yandex interstitial and all others the Google one.
            // show5secAd repeats the same test, so the network that was loaded is the one asked to
            // show.
            if (locale.getLanguage().equals("ru")) {
                loadYandexAd();
            }
            else loadAd5sec();
        }

        saveInt = getSharedPreferences("Save", MODE_PRIVATE);
        editor = saveInt.edit();
        // Each value defaults to 0 if absent; step 306 reads 0 in all three answer keys as meaning
        // no answers have been saved yet.
        lvlCompleted = saveInt.getInt("lvlCompleted", 0);
        veryuVRayana = saveInt.getInt("veryuVRayana", 0);
        lojisNaKolenki = saveInt.getInt("lojisNaKolenki", 0);
        poceluyAvtobus = saveInt.getInt("poceluyAvtobus", 0);

        clickscreen = findViewById(R.id.clickscreen);
        topButtons = findViewById(R.id.topbuttons); razgovor = findViewById(R.id.razgovor); imya = findViewById(R.id.imya); chernotaTxt = findViewById(R.id.chernotaTxt);
        background = findViewById(R.id.background); chapterEndLayout = findViewById(R.id.chapterEndLayout); textEndChapter = findViewById(R.id.textEndChapter);

        // Filling the slots here replaces the nulls captured by the array initializer; the order
        // must stay in step with characterNames.
        characters[0] = findViewById(R.id.empty); characters[1] = findViewById(R.id.evi); characters[2] = findViewById(R.id.rayan);
        characters[3] = findViewById(R.id.trener); characters[4] = findViewById(R.id.paren1);


        // The buttons start unclickable; only the delayed setOnClickListener at an answer step
        // makes them pressable.
        otvet1 = findViewById(R.id.otvet1); otvet2 = findViewById(R.id.otvet2); otvet1.setClickable(false); otvet2.setClickable(false);
        txtBack = findViewById(R.id.txtBack); txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back works when taps are live and back is allowed, or while an answer screen is
                // open. During a changeScene cover, clickable and viborBackAllowed are both false,
                // so back does nothing there and does not vibrate either.
                if ((clickable == true && backAllowed == true) || (viborBackAllowed == true)) {
                    // movingForward false makes changeScene pick scene1 without advancing, makes
                    // vklEkran apply its back rules, and makes steps 33, 94 and 199 show narration
                    // instead of replaying a transition.
                    movingForward = false;
                    // Order matters: the step is lowered, then an open answer screen is closed
                    // with movingForward already false, then the value is clamped so back at step
                    // 0 redraws step 0. Example: at step 79 with the answers showing, back sets
                    // dalee1 to 78, vklEkran hides the buttons and leaves backAllowed true, and
                    // changeStory shows step 78.
                    dalee1--; if (viborBackAllowed) vklEkran(); if (dalee1<0) dalee1=0;
                    changeStory();
                }
                else if (backAllowed == false) {
                    // Reached when back is refused, for example at step 80 right after an answer:
                    // otklEkran set backAllowed false, and nothing sets it true again until step
                    // 81.
                    vbr.vibrate(250);
                }
            }
        });

        clickscreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch event that reaches the listener while clickable is true moves one
                // step forward.
                if (clickable == true) {
                    movingForward = true;
                    dalee1++;
                    changeStory();
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        // Shows the step 0 text on the overlay without going through changeStory; dalee1 is
        // already 0.
        chernotaTxtChange(R.string.story4_0_black);
    }

    /**
     * Each block is a separate if, not else-if, so a block that changes dalee1 could let a later
     * block match too. The rewinds at steps 33, 94 and 199 only lower it, so they produce only
     * values that were already tested. A value with no matching block leaves the screen unchanged.
     */
    private void changeStory() {
        // Reached again by back from step 1. chernotaTxtChange fades the overlay in and sets
        // chernotaOn, so the dialogueSwitch at step 1 fades it out.
        if (dalee1 == 0) { chernotaTxtChange(R.string.story4_0_black); }
        // Character 0 hides every speaker image and shows the tochki name, which marks narration.
        if (dalee1 == 1) { dialogueSwitch(0, R.string.story4_1_raskaz); }
        if (dalee1 == 2) { dialogueSwitch(1, R.string.story4_2_evelina); }
        if (dalee1 == 3) { dialogueSwitch(1, R.string.story4_3_evelina); }
        // Empties the overlay text, so later uses of the same view as a scene-change cover show no
        // words.
        if (dalee1 == 4) { chernotaTxt.setText(R.string.empty); dialogueSwitch(1, R.string.story4_4_evelina); }
        if (dalee1 == 5) { dialogueSwitch(1, R.string.story4_5_evelina); }
        if (dalee1 == 6) { dialogueSwitch(1, R.string.story4_6_evelina); }
        if (dalee1 == 7) { dialogueSwitch(1, R.string.story4_7_evelina); }
        if (dalee1 == 8) { dialogueSwitch(1, R.string.story4_8_evelina); }
        if (dalee1 == 9) { dialogueSwitch(1, R.string.story4_9_evelina); }
        if (dalee1 == 10) { dialogueSwitch(1, R.string.story4_10_evelina); }
        if (dalee1 == 11) { dialogueSwitch(1, R.string.story4_11_evelina); }
        if (dalee1 == 12) { dialogueSwitch(1, R.string.story4_12_evelina); }
        if (dalee1 == 13) { dialogueSwitch(1, R.string.story4_13_evelina); }
        if (dalee1 == 14) { dialogueSwitch(1, R.string.story4_14_evelina); }
        if (dalee1 == 15) { dialogueSwitch(1, R.string.story4_15_evelina); }
        if (dalee1 == 16) { dialogueSwitch(1, R.string.story4_16_evelina); }
        if (dalee1 == 17) { dialogueSwitch(1, R.string.story4_17_evelina); }
        if (dalee1 == 18) { dialogueSwitch(1, R.string.story4_18_evelina); }
        if (dalee1 == 19) { dialogueSwitch(1, R.string.story4_19_evelina); }
        if (dalee1 == 20) { dialogueSwitch(1, R.string.story4_20_evelina); }
        if (dalee1 == 21) { dialogueSwitch(1, R.string.story4_21_evelina); }
        if (dalee1 == 22) { dialogueSwitch(1, R.string.story4_22_evelina); }
        if (dalee1 == 23) { dialogueSwitch(1, R.string.story4_23_evelina); }
        if (dalee1 == 24) { dialogueSwitch(1, R.string.story4_24_evelina); }
        if (dalee1 == 25) { dialogueSwitch(1, R.string.story4_25_evelina); }
        if (dalee1 == 26) { dialogueSwitch(1, R.string.story4_26_evelina); }
        if (dalee1 == 27) { dialogueSwitch(1, R.string.story4_27_evelina); }
        if (dalee1 == 28) { dialogueSwitch(1, R.string.story4_28_evelina); }
        if (dalee1 == 29) { dialogueSwitch(1, R.string.story4_29_evelina); }
        if (dalee1 == 30) { dialogueSwitch(1, R.string.story4_30_evelina); }
        if (dalee1 == 31) { dialogueSwitch(1, R.string.story4_31_evelina); }
        // Scene step. Moving forward, changeScene covers the screen, and after 1000 ms it raises
        // dalee1 to 33, shows narration and sets street1. Reached backward from 33, it sets
        // eviroom, leaves dalee1 at 32 and shows the same narration. showAd is raised either way,
        // and show5secAd runs in both directions.
        if (dalee1 == 32) { showAd = true; changeScene(R.drawable.eviroom, R.drawable.street1, 0, R.string.tochki); }
        // Backward from 34, this only shows narration over street1, which is already in place.
        // Forward arrival happens only by a tap after backing to 32: the step is rewound to 32,
        // and the forward transition replays and ends on 33 as usual.
        if (dalee1 == 33) { if(!movingForward) dialogueSwitch(0, R.string.tochki); else { dalee1 = dalee1-1; changeScene(R.drawable.eviroom, R.drawable.street1, 0, R.string.tochki); } }
        if (dalee1 == 34) { dialogueSwitch(0, R.string.story4_34_raskaz); }
        if (dalee1 == 35) { dialogueSwitch(1, R.string.story4_35_evelina); }
        if (dalee1 == 36) { dialogueSwitch(0, R.string.story4_36_raskaz); }
        if (dalee1 == 37) { dialogueSwitch(1, R.string.story4_37_evelina); }
        if (dalee1 == 38) { dialogueSwitch(1, R.string.story4_38_evelina); }
        if (dalee1 == 39) { dialogueSwitch(1, R.string.story4_39_evelina); }
        if (dalee1 == 40) { dialogueSwitch(1, R.string.story4_40_evelina); }
        if (dalee1 == 41) { dialogueSwitch(0, R.string.story4_41_raskaz); }
        if (dalee1 == 42) { dialogueSwitch(0, R.string.story4_42_raskaz); }
        if (dalee1 == 43) { dialogueSwitch(3, R.string.story4_43_trener); }
        if (dalee1 == 44) { dialogueSwitch(1, R.string.story4_44_evelina); }
        if (dalee1 == 45) { dialogueSwitch(2, R.string.story4_45_rayan); }
        if (dalee1 == 46) { dialogueSwitch(3, R.string.story4_46_trener); }
        if (dalee1 == 47) { dialogueSwitch(1, R.string.story4_47_evelina); }
        if (dalee1 == 48) { dialogueSwitch(3, R.string.story4_48_trener); }
        if (dalee1 == 49) { dialogueSwitch(3, R.string.story4_49_trener); }
        if (dalee1 == 50) { dialogueSwitch(3, R.string.story4_50_trener); }
        if (dalee1 == 51) { dialogueSwitch(3, R.string.story4_51_trener); }
        if (dalee1 == 52) { dialogueSwitch(3, R.string.story4_52_trener); }
        if (dalee1 == 53) { dialogueSwitch(3, R.string.story4_53_trener); }
        if (dalee1 == 54) { dialogueSwitch(3, R.string.story4_54_trener); }
        if (dalee1 == 55) { dialogueSwitch(3, R.string.story4_55_trener); }
        if (dalee1 == 56) { dialogueSwitch(3, R.string.story4_56_trener); }
        if (dalee1 == 57) { dialogueSwitch(2, R.string.story4_57_rayan); }
        if (dalee1 == 58) { dialogueSwitch(3, R.string.story4_58_trener); }
        if (dalee1 == 59) { dialogueSwitch(3, R.string.story4_59_trener); }
        if (dalee1 == 60) { dialogueSwitch(3, R.string.story4_60_trener); }
        if (dalee1 == 61) { dialogueSwitch(3, R.string.story4_61_trener); }
        if (dalee1 == 62) { dialogueSwitch(1, R.string.story4_62_evelina); }
        if (dalee1 == 63) { dialogueSwitch(2, R.string.story4_63_rayan); }
        if (dalee1 == 64) { dialogueSwitch(2, R.string.story4_64_rayan); }
        if (dalee1 == 65) { dialogueSwitch(1, R.string.story4_65_evelina); }
        if (dalee1 == 66) { dialogueSwitch(2, R.string.story4_66_rayan); }
        if (dalee1 == 67) { dialogueSwitch(2, R.string.story4_67_rayan); }
        if (dalee1 == 68) { dialogueSwitch(1, R.string.story4_68_evelina); }
        if (dalee1 == 69) { dialogueSwitch(3, R.string.story4_69_trener); }
        if (dalee1 == 70) { dialogueSwitch(2, R.string.story4_70_rayan); }
        if (dalee1 == 71) { dialogueSwitch(1, R.string.story4_71_evelina); }
        if (dalee1 == 72) { dialogueSwitch(3, R.string.story4_72_trener); }
        if (dalee1 == 73) { dialogueSwitch(2, R.string.story4_73_rayan); }
        if (dalee1 == 74) { dialogueSwitch(2, R.string.story4_74_rayan); }
        if (dalee1 == 75) { dialogueSwitch(2, R.string.story4_75_rayan); }
        if (dalee1 == 76) { dialogueSwitch(2, R.string.story4_76_rayan); }
        if (dalee1 == 77) { dialogueSwitch(2, R.string.story4_77_rayan); }
        if (dalee1 == 78) { dialogueSwitch(3, R.string.story4_78_trener); }
        // First answer pair: taps stop and the buttons fade in. The pressed answer is recorded in
        // vibor1 and its reply drawn straight from the listener; later visits to step 80 come
        // through the blocks just below.
        if (dalee1 == 79) { chernotaTxt.setText(R.string.empty); otklEkran(1, R.string.story4_79_evelina_vibor1, R.string.story4_79_evelina_vibor2);
            // Listeners are attached 1000 ms after the choice screen opens, unless back has left
            // it by then. setOnClickListener also makes a button clickable, so this delay is what
            // keeps a tap during the fade-in from picking an answer. The timer runs on its own
            // thread, so the work goes through runOnUiThread.
            otvetiClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    Story4.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If back already closed the answer screen, viborBackAllowed is false
                            // and no listener is attached, so the buttons stay unclickable.
                            if (!viborBackAllowed) return;
                            otvet1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // dalee1 moves from 79 to 80 here without changeStory, so this
                                    // listener draws the line for step 80. The guard keeps a press
                                    // from drawing it when the count is anything else.
                                    dalee1++; vibor1 = 1;
                                    if (dalee1 == 80) { vklEkran(); dialogueSwitch(1, R.string.story4_80_evelina_1); }
                                }
                            });
                            otvet2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dalee1++; vibor1 = 2;
                                    if (dalee1 == 80) { vklEkran(); dialogueSwitch(1, R.string.story4_80_evelina_2); }
                                }
                            });
                        }
                    });
                }
            }, 1000); }
        // changeStory reaches step 80 only by back from 81, since taps are off while the answers
        // show. vklEkran then sees movingForward false and viborBackAllowed false, so backAllowed
        // ends false: back at 80 vibrates, and the answer cannot be picked again.
        if (dalee1 == 80 && vibor1 == 1) { vklEkran(); dialogueSwitch(1, R.string.story4_80_evelina_1); }
            if (dalee1 == 80 && vibor1 == 2) { vklEkran(); dialogueSwitch(1, R.string.story4_80_evelina_2); }
        // The first line after the answer turns back on, so back from here returns as far as step
        // 80. The branch for answer 1 runs to step 89, the branch for answer 2 follows it, and
        // both meet at step 90.
        if (dalee1 == 81 && vibor1 == 1) { backAllowed = true; dialogueSwitch(1, R.string.story4_81_evelina_1); }
            if (dalee1 == 82 && vibor1 == 1) { dialogueSwitch(3, R.string.story4_82_trener_1); }
            if (dalee1 == 83 && vibor1 == 1) { dialogueSwitch(0, R.string.story4_83_raskaz_1); }
            if (dalee1 == 84 && vibor1 == 1) { dialogueSwitch(1, R.string.story4_84_evelina_1); }
            if (dalee1 == 85 && vibor1 == 1) { dialogueSwitch(2, R.string.story4_85_rayan_1); }
            if (dalee1 == 86 && vibor1 == 1) { dialogueSwitch(2, R.string.story4_86_rayan_1); }
            if (dalee1 == 87 && vibor1 == 1) { dialogueSwitch(3, R.string.story4_87_trener_1); }
            if (dalee1 == 88 && vibor1 == 1) { dialogueSwitch(2, R.string.story4_88_rayan_1); }
            if (dalee1 == 89 && vibor1 == 1) { dialogueSwitch(1, R.string.story4_89_evelina_1); }
        if (dalee1 == 81 && vibor1 == 2) { backAllowed = true; dialogueSwitch(1, R.string.story4_81_evelina_2); }
            if (dalee1 == 82 && vibor1 == 2) { dialogueSwitch(3, R.string.story4_82_trener_2); }
            if (dalee1 == 83 && vibor1 == 2) { dialogueSwitch(2, R.string.story4_83_rayan_2); }
            if (dalee1 == 84 && vibor1 == 2) { dialogueSwitch(1, R.string.story4_84_evelina_2); }
            if (dalee1 == 85 && vibor1 == 2) { dialogueSwitch(2, R.string.story4_85_rayan_2); }
            if (dalee1 == 86 && vibor1 == 2) { dialogueSwitch(3, R.string.story4_86_trener_2); }
            if (dalee1 == 87 && vibor1 == 2) { dialogueSwitch(2, R.string.story4_87_rayan_2); }
            if (dalee1 == 88 && vibor1 == 2) { dialogueSwitch(3, R.string.story4_88_trener_2); }
            if (dalee1 == 89 && vibor1 == 2) { dialogueSwitch(1, R.string.story4_89_evelina_2); }
        // Steps from 90 on are shared by both answers.
        if (dalee1 == 90) { dialogueSwitch(3, R.string.story4_90_trener); }
        if (dalee1 == 91) { dialogueSwitch(3, R.string.story4_91_trener); }
        if (dalee1 == 92) { dialogueSwitch(0, R.string.story4_92_raskaz); }
        // Second scene change, from street1 to bus, working like steps 32 and 33.
        if (dalee1 == 93) { showAd = true; changeScene(R.drawable.street1, R.drawable.bus, 0, R.string.tochki); }
        // Same rewind and replay as step 33.
        if (dalee1 == 94) { if(!movingForward) dialogueSwitch(0, R.string.tochki); else { dalee1 = dalee1-1; changeScene(R.drawable.street1, R.drawable.bus, 0, R.string.tochki); } }
        if (dalee1 == 95) { dialogueSwitch(0, R.string.story4_95_raskaz); }
        if (dalee1 == 96) { dialogueSwitch(0, R.string.story4_96_raskaz); }
        if (dalee1 == 97) { dialogueSwitch(0, R.string.story4_97_raskaz); }
        if (dalee1 == 98) { dialogueSwitch(3, R.string.story4_98_trener); }
        if (dalee1 == 99) { dialogueSwitch(3, R.string.story4_99_trener); }
        if (dalee1 == 100) { dialogueSwitch(2, R.string.story4_100_rayan); }
        if (dalee1 == 101) { dialogueSwitch(0, R.string.story4_101_raskaz); }
        if (dalee1 == 102) { dialogueSwitch(1, R.string.story4_102_evelina); }
        if (dalee1 == 103) { dialogueSwitch(2, R.string.story4_103_rayan); }
        if (dalee1 == 104) { dialogueSwitch(1, R.string.story4_104_evelina); }
        if (dalee1 == 105) { dialogueSwitch(2, R.string.story4_105_rayan); }
        if (dalee1 == 106) { dialogueSwitch(1, R.string.story4_106_evelina); }
        if (dalee1 == 107) { dialogueSwitch(2, R.string.story4_107_rayan); }
        if (dalee1 == 108) { dialogueSwitch(1, R.string.story4_108_evelina); }
        if (dalee1 == 109) { dialogueSwitch(2, R.string.story4_109_rayan); }
        if (dalee1 == 110) { dialogueSwitch(1, R.string.story4_110_evelina); }
        if (dalee1 == 111) { dialogueSwitch(2, R.string.story4_111_rayan); }
        if (dalee1 == 112) { dialogueSwitch(1, R.string.story4_112_evelina); }
        if (dalee1 == 113) { dialogueSwitch(2, R.string.story4_113_rayan); }
        if (dalee1 == 114) { dialogueSwitch(1, R.string.story4_114_evelina); }
        if (dalee1 == 115) { dialogueSwitch(2, R.string.story4_115_rayan); }
        if (dalee1 == 116) { dialogueSwitch(2, R.string.story4_116_rayan); }
        if (dalee1 == 117) { dialogueSwitch(2, R.string.story4_117_rayan); }
        if (dalee1 == 118) { dialogueSwitch(2, R.string.story4_118_rayan); }
        if (dalee1 == 119) { dialogueSwitch(2, R.string.story4_119_rayan); }
        if (dalee1 == 120) { dialogueSwitch(2, R.string.story4_120_rayan); }
        if (dalee1 == 121) { dialogueSwitch(2, R.string.story4_121_rayan); }
        if (dalee1 == 122) { dialogueSwitch(2, R.string.story4_122_rayan); }
        if (dalee1 == 123) { dialogueSwitch(2, R.string.story4_123_rayan); }
        if (dalee1 == 124) { dialogueSwitch(2, R.string.story4_124_rayan); }
        if (dalee1 == 125) { dialogueSwitch(1, R.string.story4_125_evelina); }
        if (dalee1 == 126) { dialogueSwitch(2, R.string.story4_126_rayan); }
        if (dalee1 == 127) { dialogueSwitch(2, R.string.story4_127_rayan); }
        if (dalee1 == 128) { dialogueSwitch(2, R.string.story4_128_rayan); }
        if (dalee1 == 129) { dialogueSwitch(2, R.string.story4_129_rayan); }
        if (dalee1 == 130) { dialogueSwitch(1, R.string.story4_130_evelina); }
        if (dalee1 == 131) { dialogueSwitch(2, R.string.story4_131_rayan); }
        if (dalee1 == 132) { dialogueSwitch(1, R.string.story4_132_evelina); }
        if (dalee1 == 133) { dialogueSwitch(2, R.string.story4_133_rayan); }
        if (dalee1 == 134) { dialogueSwitch(2, R.string.story4_134_rayan); }
        if (dalee1 == 135) { dialogueSwitch(2, R.string.story4_135_rayan); }
        if (dalee1 == 136) { dialogueSwitch(2, R.string.story4_136_rayan); }
        if (dalee1 == 137) { dialogueSwitch(1, R.string.story4_137_evelina); }
        if (dalee1 == 138) { dialogueSwitch(1, R.string.story4_138_evelina); }
        if (dalee1 == 139) { dialogueSwitch(2, R.string.story4_139_rayan); }
        if (dalee1 == 140) { dialogueSwitch(1, R.string.story4_140_evelina); }
        if (dalee1 == 141) { dialogueSwitch(2, R.string.story4_141_rayan); }
        if (dalee1 == 142) { dialogueSwitch(2, R.string.story4_142_rayan); }
        if (dalee1 == 143) { dialogueSwitch(2, R.string.story4_143_rayan); }
        if (dalee1 == 144) { dialogueSwitch(2, R.string.story4_144_rayan); }
        if (dalee1 == 145) { dialogueSwitch(2, R.string.story4_145_rayan); }
        if (dalee1 == 146) { dialogueSwitch(2, R.string.story4_146_rayan); }
        if (dalee1 == 147) { dialogueSwitch(2, R.string.story4_147_rayan); }
        if (dalee1 == 148) { dialogueSwitch(2, R.string.story4_148_rayan); }
        if (dalee1 == 149) { dialogueSwitch(2, R.string.story4_149_rayan); }
        if (dalee1 == 150) { dialogueSwitch(1, R.string.story4_150_evelina); }
        if (dalee1 == 151) { dialogueSwitch(2, R.string.story4_151_rayan); }
        if (dalee1 == 152) { dialogueSwitch(1, R.string.story4_152_evelina); }
        if (dalee1 == 153) { dialogueSwitch(2, R.string.story4_153_rayan); }
        if (dalee1 == 154) { dialogueSwitch(1, R.string.story4_154_evelina); }
        if (dalee1 == 155) { dialogueSwitch(2, R.string.story4_155_rayan); }
        if (dalee1 == 156) { dialogueSwitch(1, R.string.story4_156_evelina); }
        if (dalee1 == 157) { dialogueSwitch(2, R.string.story4_157_rayan); }
        if (dalee1 == 158) { dialogueSwitch(2, R.string.story4_158_rayan); }
        if (dalee1 == 159) { dialogueSwitch(2, R.string.story4_159_rayan); }
        if (dalee1 == 160) { dialogueSwitch(1, R.string.story4_160_evelina); }
        if (dalee1 == 161) { dialogueSwitch(2, R.string.story4_161_rayan); }
        if (dalee1 == 162) { dialogueSwitch(1, R.string.story4_162_evelina); }
        if (dalee1 == 163) { dialogueSwitch(2, R.string.story4_163_rayan); }
        if (dalee1 == 164) { dialogueSwitch(2, R.string.story4_164_rayan); }
        if (dalee1 == 165) { dialogueSwitch(2, R.string.story4_165_rayan); }
        if (dalee1 == 166) { dialogueSwitch(1, R.string.story4_166_evelina); }
        if (dalee1 == 167) { dialogueSwitch(1, R.string.story4_167_evelina); }
        if (dalee1 == 168) { dialogueSwitch(2, R.string.story4_168_rayan); }
        if (dalee1 == 169) { dialogueSwitch(2, R.string.story4_169_rayan); }
        if (dalee1 == 170) { dialogueSwitch(2, R.string.story4_170_rayan); }
        if (dalee1 == 171) { dialogueSwitch(2, R.string.story4_171_rayan); }
        if (dalee1 == 172) { dialogueSwitch(2, R.string.story4_172_rayan); }
        if (dalee1 == 173) { dialogueSwitch(2, R.string.story4_173_rayan); }
        if (dalee1 == 174) { dialogueSwitch(1, R.string.story4_174_evelina); }
        if (dalee1 == 175) { dialogueSwitch(2, R.string.story4_175_rayan); }
        if (dalee1 == 176) { dialogueSwitch(1, R.string.story4_176_evelina); }
        if (dalee1 == 177) { dialogueSwitch(1, R.string.story4_177_evelina); }
        if (dalee1 == 178) { dialogueSwitch(1, R.string.story4_178_evelina); }
        if (dalee1 == 179) { dialogueSwitch(2, R.string.story4_179_rayan); }
        if (dalee1 == 180) { dialogueSwitch(2, R.string.story4_180_rayan); }
        if (dalee1 == 181) { dialogueSwitch(0, R.string.story4_181_raskaz); }
        if (dalee1 == 182) { dialogueSwitch(1, R.string.story4_182_evelina); }
        if (dalee1 == 183) { dialogueSwitch(2, R.string.story4_183_rayan); }
        if (dalee1 == 184) { dialogueSwitch(1, R.string.story4_184_evelina); }
        if (dalee1 == 185) { dialogueSwitch(2, R.string.story4_185_rayan); }
        if (dalee1 == 186) { dialogueSwitch(0, R.string.story4_186_raskaz); }
        if (dalee1 == 187) { dialogueSwitch(1, R.string.story4_187_evelina); }
        if (dalee1 == 188) { dialogueSwitch(1, R.string.story4_188_evelina); }
        if (dalee1 == 189) { dialogueSwitch(2, R.string.story4_189_rayan); }
        if (dalee1 == 190) { dialogueSwitch(2, R.string.story4_190_rayan); }
        // Second answer pair, built like step 79, with the result in vibor2 and the reply at step
        // 192.
        if (dalee1 == 191) { chernotaTxt.setText(R.string.empty); otklEkran(1, R.string.story4_191_evelina_vibor1, R.string.story4_191_evelina_vibor2);
            otvetiClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    Story4.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when back has left the screen within the 1000 ms.
                            if (!viborBackAllowed) return;
                            otvet1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Moves the step from 191 to 192 and draws that line here, as
                                    // at step 80.
                                    dalee1++; vibor2 = 1;
                                    if (dalee1 == 192) { vklEkran(); dialogueSwitch(1, R.string.story4_192_evelina_1); }
                                }
                            });
                            otvet2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dalee1++; vibor2 = 2;
                                    if (dalee1 == 192) { vklEkran(); dialogueSwitch(1, R.string.story4_192_evelina_2); }
                                }
                            });
                        }
                    });
                }
            }, 1000); }
        // Reached only by back from step 193; backAllowed then ends false, so the answer stays
        // fixed.
        if (dalee1 == 192 && vibor2 == 1) { vklEkran(); dialogueSwitch(1, R.string.story4_192_evelina_1); }
        if (dalee1 == 192 && vibor2 == 2) { vklEkran(); dialogueSwitch(1, R.string.story4_192_evelina_2); }
        // Turns back on again. The branch for answer 1 runs to step 196, the branch for answer 2
        // follows it, and both meet at step 197.
        if (dalee1 == 193 && vibor2 == 1) { backAllowed = true; dialogueSwitch(1, R.string.story4_193_evelina_1); }
            if (dalee1 == 194 && vibor2 == 1) { dialogueSwitch(1, R.string.story4_194_evelina_1); }
            if (dalee1 == 195 && vibor2 == 1) { dialogueSwitch(2, R.string.story4_195_rayan_1); }
            if (dalee1 == 196 && vibor2 == 1) { dialogueSwitch(0, R.string.story4_196_raskaz_1); }
        if (dalee1 == 193 && vibor2 == 2) { backAllowed = true; dialogueSwitch(1, R.string.story4_193_evelina_2); }
            if (dalee1 == 194 && vibor2 == 2) { dialogueSwitch(1, R.string.story4_194_evelina_2); }
            if (dalee1 == 195 && vibor2 == 2) { dialogueSwitch(2, R.string.story4_195_rayan_2); }
            if (dalee1 == 196 && vibor2 == 2) { dialogueSwitch(0, R.string.story4_196_raskaz_2); }
        if (dalee1 == 197) { dialogueSwitch(0, R.string.story4_197_raskaz); }
        // Third scene change, bus to bus: the image stays the same, but the cover, the step shift
        // and the ad attempt still run.
        if (dalee1 == 198) { showAd = true; changeScene(R.drawable.bus, R.drawable.bus, 0, R.string.tochki); }
        // Same rewind and replay as step 33.
        if (dalee1 == 199) { if(!movingForward) dialogueSwitch(0, R.string.tochki); else { dalee1 = dalee1-1; changeScene(R.drawable.bus, R.drawable.bus, 0, R.string.tochki); } }
        if (dalee1 == 200) { dialogueSwitch(0, R.string.story4_200_raskaz); }
        if (dalee1 == 201) { dialogueSwitch(0, R.string.story4_201_raskaz); }
        if (dalee1 == 202) { dialogueSwitch(0, R.string.story4_202_raskaz); }
        if (dalee1 == 203) { dialogueSwitch(0, R.string.story4_203_raskaz); }
        if (dalee1 == 204) { dialogueSwitch(1, R.string.story4_204_evelina); }
        if (dalee1 == 205) { dialogueSwitch(4, R.string.story4_205_paren); }
        if (dalee1 == 206) { dialogueSwitch(1, R.string.story4_206_evelina); }
        if (dalee1 == 207) { dialogueSwitch(4, R.string.story4_207_paren); }
        if (dalee1 == 208) { dialogueSwitch(1, R.string.story4_208_evelina); }
        if (dalee1 == 209) { dialogueSwitch(4, R.string.story4_209_paren); }
        if (dalee1 == 210) { dialogueSwitch(1, R.string.story4_210_evelina); }
        if (dalee1 == 211) { dialogueSwitch(4, R.string.story4_211_paren); }
        if (dalee1 == 212) { dialogueSwitch(4, R.string.story4_212_paren); }
        if (dalee1 == 213) { dialogueSwitch(4, R.string.story4_213_paren); }
        if (dalee1 == 214) { dialogueSwitch(4, R.string.story4_214_paren); }
        if (dalee1 == 215) { dialogueSwitch(1, R.string.story4_215_evelina); }
        if (dalee1 == 216) { dialogueSwitch(4, R.string.story4_216_paren); }
        if (dalee1 == 217) { dialogueSwitch(0, R.string.story4_217_raskaz); }
        if (dalee1 == 218) { dialogueSwitch(4, R.string.story4_218_paren); }
        if (dalee1 == 219) { dialogueSwitch(1, R.string.story4_219_evelina); }
        if (dalee1 == 220) { dialogueSwitch(4, R.string.story4_220_paren); }
        if (dalee1 == 221) { dialogueSwitch(1, R.string.story4_221_evelina); }
        if (dalee1 == 222) { dialogueSwitch(1, R.string.story4_222_evelina); }
        if (dalee1 == 223) { dialogueSwitch(4, R.string.story4_223_paren); }
        if (dalee1 == 224) { dialogueSwitch(4, R.string.story4_224_paren); }
        if (dalee1 == 225) { dialogueSwitch(4, R.string.story4_225_paren); }
        if (dalee1 == 226) { dialogueSwitch(4, R.string.story4_226_paren); }
        if (dalee1 == 227) { dialogueSwitch(4, R.string.story4_227_paren); }
        if (dalee1 == 228) { dialogueSwitch(4, R.string.story4_228_paren); }
        if (dalee1 == 229) { dialogueSwitch(4, R.string.story4_229_paren); }
        if (dalee1 == 230) { dialogueSwitch(4, R.string.story4_230_paren); }
        if (dalee1 == 231) { dialogueSwitch(1, R.string.story4_231_evelina); }
        if (dalee1 == 232) { dialogueSwitch(4, R.string.story4_232_paren); }
        if (dalee1 == 233) { dialogueSwitch(1, R.string.story4_233_evelina); }
        if (dalee1 == 234) { dialogueSwitch(1, R.string.story4_234_evelina); }
        if (dalee1 == 235) { dialogueSwitch(1, R.string.story4_235_evelina); }
        if (dalee1 == 236) { dialogueSwitch(4, R.string.story4_236_paren); }
        if (dalee1 == 237) { dialogueSwitch(4, R.string.story4_237_paren); }
        if (dalee1 == 238) { dialogueSwitch(4, R.string.story4_238_paren); }
        if (dalee1 == 239) { dialogueSwitch(1, R.string.story4_239_evelina); }
        if (dalee1 == 240) { dialogueSwitch(4, R.string.story4_240_paren); }
        if (dalee1 == 241) { dialogueSwitch(4, R.string.story4_241_paren); }
        if (dalee1 == 242) { dialogueSwitch(4, R.string.story4_242_paren); }
        if (dalee1 == 243) { dialogueSwitch(4, R.string.story4_243_paren); }
        if (dalee1 == 244) { dialogueSwitch(4, R.string.story4_244_paren); }
        if (dalee1 == 245) { dialogueSwitch(1, R.string.story4_245_evelina); }
        if (dalee1 == 246) { dialogueSwitch(4, R.string.story4_246_paren); }
        if (dalee1 == 247) { dialogueSwitch(0, R.string.story4_247_raskaz); }
        if (dalee1 == 248) { dialogueSwitch(4, R.string.story4_248_paren); }
        if (dalee1 == 249) { dialogueSwitch(4, R.string.story4_249_paren); }
        if (dalee1 == 250) { dialogueSwitch(1, R.string.story4_250_evelina); }
        if (dalee1 == 251) { dialogueSwitch(0, R.string.story4_251_raskaz); }
        if (dalee1 == 252) { dialogueSwitch(0, R.string.story4_252_raskaz); }
        if (dalee1 == 253) { dialogueSwitch(1, R.string.story4_253_evelina); }
        if (dalee1 == 254) { dialogueSwitch(1, R.string.story4_254_evelina); }
        if (dalee1 == 255) { dialogueSwitch(1, R.string.story4_255_evelina); }
        if (dalee1 == 256) { dialogueSwitch(0, R.string.story4_256_raskaz); }
        if (dalee1 == 257) { dialogueSwitch(1, R.string.story4_257_evelina); }
        if (dalee1 == 258) { dialogueSwitch(1, R.string.story4_258_evelina); }
        if (dalee1 == 259) { dialogueSwitch(0, R.string.story4_259_raskaz); }
        if (dalee1 == 260) { dialogueSwitch(1, R.string.story4_260_evelina); }
        if (dalee1 == 261) { dialogueSwitch(0, R.string.story4_261_raskaz); }
        if (dalee1 == 262) { dialogueSwitch(0, R.string.story4_262_raskaz); }
        if (dalee1 == 263) { dialogueSwitch(1, R.string.story4_263_evelina); }
        if (dalee1 == 264) { dialogueSwitch(1, R.string.story4_264_evelina); }
        if (dalee1 == 265) { dialogueSwitch(1, R.string.story4_265_evelina); }
        if (dalee1 == 266) { dialogueSwitch(1, R.string.story4_266_evelina); }
        if (dalee1 == 267) { dialogueSwitch(0, R.string.story4_267_raskaz); }
        if (dalee1 == 268) { dialogueSwitch(1, R.string.story4_268_evelina); }
        if (dalee1 == 269) { dialogueSwitch(1, R.string.story4_269_evelina); }
        // Third answer pair, with the result in vibor3 and the reply at step 271.
        if (dalee1 == 270) { chernotaTxt.setText(R.string.empty); otklEkran(1, R.string.story4_270_evelina_vibor1, R.string.story4_270_evelina_vibor2);
            otvetiClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    Story4.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No listener is attached if back left the screen in time.
                            if (!viborBackAllowed) return;
                            otvet1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Moves the step from 270 to 271 and draws the reply here.
                                    dalee1++; vibor3 = 1;
                                    if (dalee1 == 271) { vklEkran(); dialogueSwitch(1, R.string.story4_271_evelina_1); }
                                }
                            });
                            otvet2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dalee1++; vibor3 = 2;
                                    if (dalee1 == 271) { vklEkran(); dialogueSwitch(1, R.string.story4_271_evelina_2); }
                                }
                            });
                        }
                    });
                }
            }, 1000); }
        // Back from step 272 lands here; as at step 80, back is then refused.
        if (dalee1 == 271 && vibor3 == 1) { vklEkran(); dialogueSwitch(1, R.string.story4_271_evelina_1); }
        if (dalee1 == 271 && vibor3 == 2) { vklEkran(); dialogueSwitch(1, R.string.story4_271_evelina_2); }
        // Turns back on. The branch for answer 1 runs to step 276, and the branch for answer 2,
        // which follows, opens with a narration line; both meet at step 277.
        if (dalee1 == 272 && vibor3 == 1) { backAllowed = true; dialogueSwitch(1, R.string.story4_272_evelina_1); }
            if (dalee1 == 273 && vibor3 == 1) { dialogueSwitch(0, R.string.story4_273_raskaz_1); }
            if (dalee1 == 274 && vibor3 == 1) { dialogueSwitch(0, R.string.story4_274_raskaz_1); }
            if (dalee1 == 275 && vibor3 == 1) { dialogueSwitch(0, R.string.story4_275_raskaz_1); }
            if (dalee1 == 276 && vibor3 == 1) { dialogueSwitch(1, R.string.story4_276_evelina_1); }
        if (dalee1 == 272 && vibor3 == 2) { backAllowed = true; dialogueSwitch(0, R.string.story4_272_raskaz_2); }
            if (dalee1 == 273 && vibor3 == 2) { dialogueSwitch(1, R.string.story4_273_evelina_2); }
            if (dalee1 == 274 && vibor3 == 2) { dialogueSwitch(1, R.string.story4_274_evelina_2); }
            if (dalee1 == 275 && vibor3 == 2) { dialogueSwitch(0, R.string.story4_275_raskaz_2); }
            if (dalee1 == 276 && vibor3 == 2) { dialogueSwitch(0, R.string.story4_276_raskaz_2); }
        if (dalee1 == 277) { dialogueSwitch(2, R.string.story4_277_rayan); }
        if (dalee1 == 278) { dialogueSwitch(1, R.string.story4_278_evelina); }
        if (dalee1 == 279) { dialogueSwitch(2, R.string.story4_279_rayan); }
        if (dalee1 == 280) { dialogueSwitch(1, R.string.story4_280_evelina); }
        if (dalee1 == 281) { dialogueSwitch(2, R.string.story4_281_rayan); }
        if (dalee1 == 282) { dialogueSwitch(1, R.string.story4_282_evelina); }
        if (dalee1 == 283) { dialogueSwitch(2, R.string.story4_283_rayan); }
        if (dalee1 == 284) { dialogueSwitch(1, R.string.story4_284_evelina); }
        if (dalee1 == 285) { dialogueSwitch(2, R.string.story4_285_rayan); }
        if (dalee1 == 286) { dialogueSwitch(1, R.string.story4_286_evelina); }
        if (dalee1 == 287) { dialogueSwitch(2, R.string.story4_287_rayan); }
        if (dalee1 == 288) { dialogueSwitch(1, R.string.story4_288_evelina); }
        if (dalee1 == 289) { dialogueSwitch(2, R.string.story4_289_rayan); }
        if (dalee1 == 290) { dialogueSwitch(2, R.string.story4_290_rayan); }
        if (dalee1 == 291) { dialogueSwitch(1, R.string.story4_291_evelina); }
        if (dalee1 == 292) { dialogueSwitch(1, R.string.story4_292_evelina); }
        if (dalee1 == 293) { dialogueSwitch(1, R.string.story4_293_evelina); }
        if (dalee1 == 294) { dialogueSwitch(2, R.string.story4_294_rayan); }
        if (dalee1 == 295) { dialogueSwitch(0, R.string.story4_295_raskaz); }
        if (dalee1 == 296) { dialogueSwitch(1, R.string.story4_296_evelina); }
        if (dalee1 == 297) { dialogueSwitch(0, R.string.story4_297_raskaz); }
        if (dalee1 == 298) { dialogueSwitch(2, R.string.story4_298_rayan); }
        if (dalee1 == 299) { dialogueSwitch(3, R.string.story4_299_trener); }
        if (dalee1 == 300) { dialogueSwitch(2, R.string.story4_300_rayan); }
        if (dalee1 == 301) { dialogueSwitch(2, R.string.story4_301_rayan); }
        if (dalee1 == 302) { dialogueSwitch(3, R.string.story4_302_trener); }
        if (dalee1 == 303) { dialogueSwitch(3, R.string.story4_303_trener); }
        if (dalee1 == 304) { dialogueSwitch(3, R.string.story4_304_trener); }
        if (dalee1 == 305) { dialogueSwitch(3, R.string.story4_305_trener); }
        // lvlCompleted only rises: a saved 2 becomes 4, and a saved 6 stays 6. Each apply call
        // queues an asynchronous write.
        if (dalee1 == 306) { if (lvlCompleted <= 4) { lvlCompleted = 4; editor.putInt("lvlCompleted", 4); editor.apply(); }
            // The three answers are stored only while all three saved values are still 0, so the
            // first stored set survives replays. For example, saved answers 1, 2, 1 stay in place
            // after a replay that picks 2, 2, 2. The in-memory fields are updated together with
            // the editor.
            if (veryuVRayana == 0 && lojisNaKolenki == 0 && poceluyAvtobus == 0) { veryuVRayana = vibor1; editor.putInt("veryuVRayana", vibor1); lojisNaKolenki = vibor2; editor.putInt("lojisNaKolenki", vibor2); poceluyAvtobus = vibor3; editor.putInt("poceluyAvtobus", vibor3); editor.apply(); }
            // Ends the chapter. Input is shut off afterwards, and only the paths through nazad can
            // leave.
            konecGlavi(R.string.story4_konec); }
    }

    /**
     * character picks the speaker in both arrays and reference is the line. Only the speaker's
     * image stays visible; the others fade out over 400 ms.
     */
    private void dialogueSwitch(int character, int reference) { imya.setText(characterNames[character]);
        // Every image gets a 400 ms alpha animation on each call, so the previous speaker fades
        // out while the new one fades in, including when both are the same.
        for (int i = 0; i < characters.length; i++) {
            if (i != character) { characters[i].animate().alpha(0f).setDuration(400); }
            else characters[character].animate().alpha(1f).setDuration(400);
        } razgovor.setText(reference);
        // Fades the overlay only when chernotaTxtChange put it up. The scene cover in changeScene
        // leaves chernotaOn false, so the dialogueSwitch that changeScene runs at 1000 ms leaves
        // the cover alone, and the 1500 ms task lifts it instead.
        if (chernotaTxt.getAlpha() != 0f && chernotaOn) { chernotaOn = false; chernotaTxt.animate().alpha(0f).setDuration(1000); }
    }

    /**
     * Sets chernotaOn before fading in and skips restarting the fade when the view is already
     * fully opaque. The text changes at once while the fade runs.
     */
    private void chernotaTxtChange(int story) { chernotaOn = true;
        if (chernotaTxt.getAlpha() != 1f) { chernotaTxt.animate().alpha(1f).setDuration(1000); }
        chernotaTxt.setText(story);
    }

    /**
     * Opens a choice: speaker character stays visible, vibor1text and vibor2text go on the answer
     * buttons, the dialogue fades and taps stop. backAllowed false plus viborBackAllowed true lets
     * back leave the choice screen only.
     */
    public void otklEkran(int character, int vibor1text, int vibor2text) {
        for (int i = 0; i < characters.length; i++) {
            if (i != character) { characters[i].animate().alpha(0f).setDuration(400); }
            else characters[character].animate().alpha(1f).setDuration(400);
        }
        backAllowed = false; viborBackAllowed = true;
        // clickable false stops taps on clickscreen from moving past the answers; the name is set
        // but fades out with the line text.
        imya.setText(characterNames[character]); razgovor.animate().alpha(0f).setDuration(500); imya.animate().alpha(0f).setDuration(500); clickable = false;
        otvet1.setText(vibor1text); otvet2.setText(vibor2text);
        // Fades the buttons in over 500 ms while they are still unclickable.
        otvet1.animate().alpha(1f).setDuration(500); otvet2.animate().alpha(1f).setDuration(500);
    }

    public void vklEkran() {
        // Moving forward after an answer, only viborBackAllowed clears; backAllowed stays false
        // from otklEkran, so back waits for the next line to enable it.
        if (movingForward) {
            viborBackAllowed = false;
        } else { backAllowed = true; if (viborBackAllowed == false) backAllowed = false; viborBackAllowed = false; }
        // setClickable(false) undoes the clickability that setOnClickListener gave the buttons.
        otvet1.animate().alpha(0f).setDuration(500); otvet2.animate().alpha(0f).setDuration(500); otvet1.setClickable(false); otvet2.setClickable(false);
        // Taps resume at once while the text fades back in over 500 ms.
        razgovor.animate().alpha(1f).setDuration(500); imya.animate().alpha(1f).setDuration(500); clickable = true;
    }

    /**
     * Both calls in changeStory pass character 0 and tochki, so the step after a scene change is
     * always a blank narration line.
     */
    private void changeScene(int scene1, int scene2, int character, int reference) { final int scene;
            // Forward shows scene2 and backward shows scene1, so one block in changeStory serves
            // both directions.
            if (movingForward) { scene = scene2; } else { scene = scene1; }
            // The cover fades in over 1000 ms. With clickable and viborBackAllowed both false,
            // neither taps nor back act until the 1500 ms task.
            chernotaTxt.animate().alpha(1f).setDuration(1000); clickable = false; viborBackAllowed = false;
            // At 1000 ms the cover is opaque, so the background and text change out of sight.
            chernotaTimerShort.schedule(new TimerTask() {
                @Override
                public void run() {
                    Story4.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Forward only: the step moves one past the scene step, for example
                            // from 93 to 94, so the next tap goes to 95.
                            if (movingForward) { dalee1++; }
                            dialogueSwitch(character, reference);
                            background.setBackgroundResource(scene);
                            // Runs in both directions; show5secAd still needs showAd and a loaded
                            // ad.
                            if (adoffbuy != 1) { show5secAd(); }
                        }
                    });
                }
            }, 1000);
            // At 1500 ms taps return and the cover starts a 1000 ms fade-out, so a tap can arrive
            // while the cover is still partly visible.
            chernotaTimerLong.schedule(new TimerTask() {
                @Override
                public void run() {
                    Story4.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() { chernotaTxt.animate().alpha(0f).setDuration(1000);
                            clickable = true;
                        }
                    });
                }
            }, 1500);
    }

    /**
     * Shuts off taps, both back conditions and clicks on txtBack, then shows the end panel with a
     * 1000 ms fade-in. The menu buttons and the system back key still call nazad.
     */
    private void konecGlavi(int txt) { clickable = false; viborBackAllowed = false; backAllowed = false; txtBack.setClickable(false);
        textEndChapter.setText(txt); chapterEndLayout.setVisibility(View.VISIBLE); chapterEndLayout.animate().alpha(1f).setDuration(1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus comes back after dialogs or full-screen ads, and the bars are hidden again each
        // time.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hideSystemUI();
    }

    private void hideSystemUI() {
        // The layout flags keep content laid out beneath the bars. IMMERSIVE_STICKY lets a swipe
        // show the bars for a while, after which they hide again without a focus change.
        getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void show5secAd() {
        // Same language test as in onCreate, so it asks the network that was loaded.
        if (locale.getLanguage().equals("ru")) {
            // Shows only after a finished load with showAd set; the log line runs either way.
            if (yandexAdLoaded && showAd) mInterstitialAdYan.show();
            Log.d("TAG", "show5secAd: yandex");
        }
        else {
            if (showAd) {
                // Null while loading, after a failed load, and after a dismissal until the next
                // load completes.
                if (mInterstitialAd != null) {
                    // Set before show. On dismissal it drops the shown ad and loads a new one,
                    // since a shown interstitial is not reused, and clears showAd.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            mInterstitialAd = null;
                            if (adoffbuy != 1) loadAd5sec();
                            showAd = false;
                        }
                    });
                    // show needs this activity as the host.
                    if (adoffbuy != 1) mInterstitialAd.show(this);
                }
            }
        }
    }

    private void loadAd5sec() {
        // The Google AdRequest, a different class from the Yandex one held in adRequestYan.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder ().build();
        // Loads asynchronously; only the callbacks below set mInterstitialAd.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Leaves the ad null, so show5secAd skips Google ads. Loads start only in onCreate
                // and after a dismissal.
                mInterstitialAd = null;
                Log.d("TAG", "loadError");
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Kept until it is shown and dismissed.
                mInterstitialAd = interstitialAd;
                Log.d("TAG", "loaded");

            }
        });

    }

    /**
     * finish() closes this screen after Urovni starts, so dalee1 and the unsaved answers are
     * dropped; only what step 306 saved persists.
     */
    private void nazad() { Intent intent = new Intent(this, Urovni.class); startActivity(intent); finish(); }

    /**
     * Each call creates a new Yandex interstitial and replaces the field, so the listener below
     * belongs to the newest object.
     */
    private void loadYandexAd() { mInterstitialAdYan = new com.yandex.mobile.ads.interstitial.InterstitialAd(this);
        mInterstitialAdYan.setAdUnitId("R-M-0000000-0");
        mInterstitialAdYan.loadAd(adRequestYan);
        mInterstitialAdYan.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            // Marks the ad as ready for show5secAd.
            @Override
            public void onAdLoaded() { yandexAdLoaded = true; }

            // A failure leaves the flag false, and no retry is made here.
            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) { yandexAdLoaded = false; }

            // After a show, the flag and showAd clear and a fresh ad starts loading at once for
            // the next scene change.
            @Override
            public void onAdShown() { yandexAdLoaded = false; showAd = false; loadYandexAd(); }

            // Dismissal needs no work because the reload already started in onAdShown.
            @Override
            public void onAdDismissed() { }

            @Override
            public void onAdClicked() { }

            @Override
            public void onLeftApplication() { }

            @Override
            public void onReturnedToApplication() { }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) { }
        });
    }

    /**
     * The system back key always leaves for the menu; stepping back in the story happens only
     * through txtBack.
     */
    @Override
    public void onBackPressed() { nazad(); }

    /**
     * Stops the timers' threads, so that none outlives the screen or holds it in memory.
     */
    @Override
    protected void onDestroy() { super.onDestroy(); t.cancel(); chernotaTimerLong.cancel(); chernotaTimerShort.cancel(); otvetiClickable.cancel(); }
}
