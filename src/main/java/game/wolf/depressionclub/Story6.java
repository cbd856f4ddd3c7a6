/*
 * Plays one chapter of a visual novel as a numbered script: a step counter moves forward on each
 * touch of the click view and backward on the back text, and changeStory maps every step to a
 * speaker portrait and string, a one-time answer choice, a timed background change or the chapter
 * end. dialogueSwitch, otklEkran, vklEkran and changeScene share the flags clickable, backAllowed,
 * viborBackAllowed and movingForward, which decide which input is accepted at each moment, so
 * steps should be entered through changeStory or the answer buttons that keep those flags in
 * order. Scene changes hide the background swap under an overlay faded by two Timers and, unless
 * ads were turned off in preferences, show an interstitial from Yandex when the system language is
 * ru or from AdMob otherwise. Reaching the last step records the chapter in SharedPreferences
 * without lowering higher saved progress.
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

public class Story6 extends AppCompatActivity {

    /**
     * Current script step. changeStory reads it after every change; touches add 1, the back text
     * subtracts 1 and clamps at 0, the answer buttons move it from 145 to 146, and changeScene
     * adds the second step of a transition after its delay. Values run from 0 to 312, where the
     * chapter ends and all input stops.
     */
    int dalee1 = 0;
    /**
     * Answer picked at step 145: 1 or 2, or 0 before any answer. It selects which of the two
     * step-146 lines is shown, both right after the click and when step 146 is reached again by
     * going back from 147.
     */
    int vibor1 = 0;
    int vibor2 = 0;
    int vibor3 = 0;
    /**
     * lvlCompleted holds the highest finished chapter stored under "lvlCompleted" in the "Save"
     * preferences and is raised to 6 at the end; adoffbuy equal to 1, read from "SaveAds", stops
     * both loading and showing interstitials.
     */
    int lvlCompleted, veryuVRayana, lojisNaKolenki, poceluyAvtobus, adoffbuy;
    /**
     * chernotaTxt doubles as the fade overlay: the opening text fades it in through
     * chernotaTxtChange, and every changeScene fades it in to cover the background swap.
     */
    TextView razgovor, imya, textEndChapter, chernotaTxt, vmenuEndButton;
    RelativeLayout chapterEndLayout, topButtons, background;
    ImageView boec, rayan, evi, empty, trener, journal, champ, txtBack;
    View clickscreen;
    Button otvet1, otvet2, nazad;
    /**
     * Portrait slots indexed by the speaker number passed to dialogueSwitch and otklEkran. The
     * initializer runs while the ImageView fields are still null, so the array starts with null
     * slots and onCreate fills each one from the layout; the rest of the class reaches the
     * portraits only through this array.
     */
    ImageView[] characters = new ImageView[]{empty, evi, rayan, trener, journal, boec, champ};
    /**
     * Name string for each speaker number, in the same order as characters; indexes 0 and 6 both
     * use R.string.tochki, so lines by speaker 6 carry the same name label as speaker 0.
     */
    int[] characterNames = new int[]{R.string.tochki, R.string.evi, R.string.rayan, R.string.trener, R.string.journalist, R.string.boec, R.string.tochki};
    SharedPreferences saveIntForAdOff, saveInt;
    SharedPreferences.Editor editor;
    Vibrator vbr;
    /**
     * Set to true by steps 74, 150 and 289 before their scene change. show5secAd shows an ad only
     * while it is true, and only the ad callbacks clear it, so a request that finds no loaded ad
     * carries over to the next changeScene, including the one at 259 that does not set it.
     */
    boolean showAd = false;
    /**
     * Redraw period in milliseconds: 16 ms gives about 62 invalidations of clickscreen per second
     * (1000 / 16 = 62.5).
     */
    private static final long TIMER_INTERVAL = 16;
    private InterstitialAd mInterstitialAd;
    /**
     * True between a Yandex onAdLoaded and the next failed load or shown ad; show5secAd checks it
     * before calling show.
     */
    boolean yandexAdLoaded;
    private com.yandex.mobile.ads.interstitial.InterstitialAd mInterstitialAdYan;
    /**
     * Built once and reused for every Yandex load, including the reloads started from onAdShown.
     */
    final AdRequest adRequestYan = new AdRequest.Builder().build();

    /**
     * Direction of the last navigation: touches set it true, the back text false. changeScene uses
     * it to pick the background and whether to advance the step, vklEkran to pick how to reset the
     * back flags, and several steps restore a portrait image only when it is false.
     */
    boolean movingForward = true;
    /**
     * Gate for screen touches and, together with backAllowed, for the back text; false while an
     * answer choice is open, during the first 1500 ms of a scene change and after the chapter end.
     */
    boolean clickable = true;
    /**
     * True only while the answer buttons are up, set by otklEkran; it lets the back text work even
     * though clickable is false, and tells vklEkran that it is leaving an open choice by going
     * back.
     */
    boolean viborBackAllowed = false;
    /**
     * False while the choice is up and again once step 146 is reached backward from 147, so the
     * player cannot step back into the choice after answering; a back press while it is false only
     * vibrates. Step 147 turns it on again.
     */
    boolean backAllowed = true;
    /**
     * Set only by chernotaTxtChange; it lets the next dialogueSwitch fade the overlay out.
     * changeScene's overlay leaves it false because its own long timer fades the overlay instead.
     */
    boolean chernotaOn = false;
    /**
     * Each Timer runs its tasks on one background thread; changeScene queues one task on each per
     * transition, and the tasks post their work back to the UI thread.
     */
    Timer chernotaTimerLong = new Timer();
    Timer chernotaTimerShort = new Timer();
    /**
     * Redraws clickscreen; onDestroy stops it with the other timers.
     */
    Timer timer;
    Locale locale;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the main
     * looper.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the delayed tasks that attach the answer listeners at step 145.
     */
    Timer otvetiClickable = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story6);


        // The top back-to-menu button and the end-of-chapter button both leave through nazad,
        // which opens Urovni and finishes this screen.
        nazad = findViewById(R.id.nazadvmenu);
        nazad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nazad();
            }
        });
        vmenuEndButton = findViewById(R.id.vmenuEndButton);
        vmenuEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nazad();
            }
        });
        // Applied here as well as on every focus gain, so the screen starts in fullscreen.
        hideSystemUI();

        // The task starts at once on the timer thread, but its first invalidate is posted to the
        // main thread, which is still busy in onCreate, so it runs only after clickscreen is
        // looked up below.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        clickscreen.invalidate();
                    }
                });
            }
        }, 0, TIMER_INTERVAL);
//        ads
        locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

        // Used only for the 250 ms buzz when the back text is pressed while going back is blocked.
        vbr = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        saveIntForAdOff = getSharedPreferences("SaveAds", MODE_PRIVATE);
        adoffbuy = saveIntForAdOff.getInt("adoffbuy", 0);
        // With the ad-off flag at 1 no ad is loaded here, and changeScene also skips show5secAd.
        if (adoffbuy != 1) {
            // locale was taken from the system configuration, not this app's resources; language
            // code "ru" selects Yandex and any other language AdMob, and show5secAd repeats the
            // same test so that it shows the ad loaded by this branch.
            if (locale.getLanguage().equals("ru")) loadYandexAd(); //yandex ad for ru locale
            else loadAd5sec(); // admob ad for other locales
        }

//        save
        saveInt = getSharedPreferences("Save", MODE_PRIVATE);
        // Kept for the single progress write at the chapter end.
        editor = saveInt.edit();

        // Reads 0 when nothing has been saved yet.
        lvlCompleted = saveInt.getInt("lvlCompleted", 0);
        veryuVRayana = saveInt.getInt("veryuVRayana", 0);
        lojisNaKolenki = saveInt.getInt("lojisNaKolenki", 0);
        poceluyAvtobus = saveInt.getInt("poceluyAvtobus", 0);


        clickscreen = findViewById(R.id.clickscreen);
        topButtons = findViewById(R.id.topbuttons);
        razgovor = findViewById(R.id.razgovor);
        imya = findViewById(R.id.imya);
        chernotaTxt = findViewById(R.id.chernotaTxt);
        background = findViewById(R.id.background);
        chapterEndLayout = findViewById(R.id.chapterEndLayout);
        textEndChapter = findViewById(R.id.textEndChapter);

        // Slot order must match characterNames and the speaker numbers used in changeStory; index
        // 2, for example, is the portrait whose image steps 100, 114, 286 and 292 switch.
        characters[0] = findViewById(R.id.empty);
        characters[1] = findViewById(R.id.evi);
        characters[2] = findViewById(R.id.rayan);
        characters[3] = findViewById(R.id.trener);
        characters[4] = findViewById(R.id.journal);
        characters[5] = findViewById(R.id.boec);
        characters[6] = findViewById(R.id.champ);

        otvet1 = findViewById(R.id.otvet1);
        otvet2 = findViewById(R.id.otvet2);
        // The answer buttons start unclickable; they gain click handling only when the delayed
        // task at step 145 attaches listeners.
        otvet1.setClickable(false);
        otvet2.setClickable(false);

        txtBack = findViewById(R.id.txtBack);
        // Back text: steps the script back one line, and also cancels an open answer choice.
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds tighter than ||, so this reads (clickable && backAllowed) ||
                // viborBackAllowed: a normal step back needs both flags, while an open choice
                // allows back even though clickable is false. During a scene change clickable and
                // viborBackAllowed are false, so the press does nothing unless backAllowed is
                // false, in which case it only buzzes.
                if (clickable && backAllowed || viborBackAllowed) {
                    movingForward = false;
                    dalee1 -= 1;
                    // Going back from the choice: vklEkran runs while movingForward is already
                    // false, so it restores backAllowed, closes the choice and hides the buttons
                    // before step 144 is redrawn.
                    if (viborBackAllowed) vklEkran();
                    // At step 0 a back press stays on 0 and redraws the opening overlay text.
                    if (dalee1 < 0) dalee1 = 0;
                    changeStory();
                } else if (backAllowed == false) {
                    vbr.vibrate(250);
                }
            }
        });

        // Each MotionEvent delivered to the view advances one step while clickable is true,
        // whatever its action.
        clickscreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clickable) {
                    movingForward = true;
                    dalee1 += 1;
                    changeStory();
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        // Starts on step 0: dalee1 is 0 and the opening text stays on the overlay until the first
        // touch's dialogueSwitch fades it.
        chernotaTxtChange(R.string.story6_0_black);
    }

    /**
     * Maps dalee1 to what is shown. The blocks are separate ifs, not else-ifs, checked top to
     * bottom; a block that changes dalee1 (the second step of each scene change lowers it by 1)
     * works only because the new value belongs to a block already passed. Speaker numbers index
     * characters and characterNames.
     */
    private void changeStory() {
        // Reached only by going back, since onCreate shows step 0 directly; it restores the
        // overlay text and sets chernotaOn so the next line fades it away.
        if (dalee1 == 0) {
            chernotaTxtChange(R.string.story6_0_black);
        }
        if (dalee1 == 1) {
            dialogueSwitch(0, R.string.story6_1_raskaz);
        }
        if (dalee1 == 2) {
            dialogueSwitch(0, R.string.story6_2_raskaz);
        }
        if (dalee1 == 3) {
            dialogueSwitch(1, R.string.story6_3_evelina);
        }
        if (dalee1 == 4) {
            dialogueSwitch(1, R.string.story6_4_evelina);
        }
        if (dalee1 == 5) {
            dialogueSwitch(1, R.string.story6_5_evelina);
        }
        if (dalee1 == 6) {
            dialogueSwitch(0, R.string.story6_6_raskaz);
        }
        if (dalee1 == 7) {
            dialogueSwitch(0, R.string.story6_7_raskaz);
        }
        if (dalee1 == 8) {
            dialogueSwitch(0, R.string.story6_8_raskaz);
        }
        if (dalee1 == 9) {
            dialogueSwitch(6, R.string.story6_9_champ);
        }
        if (dalee1 == 10) {
            dialogueSwitch(6, R.string.story6_10_champ);
        }
        if (dalee1 == 11) {
            dialogueSwitch(1, R.string.story6_11_evelina);
        }
        if (dalee1 == 12) {
            dialogueSwitch(1, R.string.story6_12_evelina);
        }
        if (dalee1 == 13) {
            dialogueSwitch(1, R.string.story6_13_evelina);
        }
        if (dalee1 == 14) {
            dialogueSwitch(1, R.string.story6_14_evelina);
        }
        if (dalee1 == 15) {
            dialogueSwitch(1, R.string.story6_15_evelina);
        }
        if (dalee1 == 16) {
            dialogueSwitch(6, R.string.story6_16_champ);
        }
        if (dalee1 == 17) {
            dialogueSwitch(1, R.string.story6_17_evelina);
        }
        if (dalee1 == 18) {
            dialogueSwitch(1, R.string.story6_18_evelina);
        }
        if (dalee1 == 19) {
            dialogueSwitch(6, R.string.story6_19_champ);
        }
        if (dalee1 == 20) {
            dialogueSwitch(6, R.string.story6_20_champ);
        }
        if (dalee1 == 21) {
            dialogueSwitch(6, R.string.story6_21_champ);
        }
        if (dalee1 == 22) {
            dialogueSwitch(6, R.string.story6_22_champ);
        }
        if (dalee1 == 23) {
            dialogueSwitch(1, R.string.story6_23_evelina);
        }
        if (dalee1 == 24) {
            dialogueSwitch(6, R.string.story6_24_champ);
        }
        if (dalee1 == 25) {
            dialogueSwitch(6, R.string.story6_25_champ);
        }
        if (dalee1 == 26) {
            dialogueSwitch(1, R.string.story6_26_evelina);
        }
        if (dalee1 == 27) {
            dialogueSwitch(6, R.string.story6_27_champ);
        }
        if (dalee1 == 28) {
            dialogueSwitch(1, R.string.story6_28_evelina);
        }
        if (dalee1 == 29) {
            dialogueSwitch(6, R.string.story6_29_champ);
        }
        if (dalee1 == 30) {
            dialogueSwitch(6, R.string.story6_30_champ);
        }
        if (dalee1 == 31) {
            dialogueSwitch(6, R.string.story6_31_champ);
        }
        if (dalee1 == 32) {
            dialogueSwitch(1, R.string.story6_32_evelina);
        }
        if (dalee1 == 33) {
            dialogueSwitch(6, R.string.story6_33_champ);
        }
        if (dalee1 == 34) {
            dialogueSwitch(6, R.string.story6_34_champ);
        }
        if (dalee1 == 35) {
            dialogueSwitch(6, R.string.story6_35_champ);
        }
        if (dalee1 == 36) {
            dialogueSwitch(6, R.string.story6_36_champ);
        }
        if (dalee1 == 37) {
            dialogueSwitch(1, R.string.story6_37_evelina);
        }
        if (dalee1 == 38) {
            dialogueSwitch(0, R.string.story6_38_raskaz);
        }
        if (dalee1 == 39) {
            dialogueSwitch(6, R.string.story6_39_champ);
        }
        if (dalee1 == 40) {
            dialogueSwitch(1, R.string.story6_40_evelina);
        }
        if (dalee1 == 41) {
            dialogueSwitch(0, R.string.story6_41_raskaz);
        }
        if (dalee1 == 42) {
            dialogueSwitch(1, R.string.story6_42_evelina);
        }
        if (dalee1 == 43) {
            dialogueSwitch(2, R.string.story6_43_rayan);
        }
        if (dalee1 == 44) {
            dialogueSwitch(1, R.string.story6_44_evelina);
        }
        if (dalee1 == 45) {
            dialogueSwitch(2, R.string.story6_45_rayan);
        }
        if (dalee1 == 46) {
            dialogueSwitch(1, R.string.story6_46_evelina);
        }
        if (dalee1 == 47) {
            dialogueSwitch(2, R.string.story6_47_rayan);
        }
        if (dalee1 == 48) {
            dialogueSwitch(1, R.string.story6_48_evelina);
        }
        if (dalee1 == 49) {
            dialogueSwitch(2, R.string.story6_49_rayan);
        }
        if (dalee1 == 50) {
            dialogueSwitch(1, R.string.story6_50_evelina);
        }
        if (dalee1 == 51) {
            dialogueSwitch(2, R.string.story6_51_rayan);
        }
        if (dalee1 == 52) {
            dialogueSwitch(1, R.string.story6_52_evelina);
        }
        if (dalee1 == 53) {
            dialogueSwitch(2, R.string.story6_53_rayan);
        }
        if (dalee1 == 54) {
            dialogueSwitch(2, R.string.story6_54_rayan);
        }
        if (dalee1 == 55) {
            dialogueSwitch(1, R.string.story6_55_evelina);
        }
        if (dalee1 == 56) {
            dialogueSwitch(2, R.string.story6_56_rayan);
        }
        if (dalee1 == 57) {
            dialogueSwitch(2, R.string.story6_57_rayan);
        }
        if (dalee1 == 58) {
            dialogueSwitch(1, R.string.story6_58_evelina);
        }
        if (dalee1 == 59) {
            dialogueSwitch(2, R.string.story6_59_rayan);
        }
        if (dalee1 == 60) {
            dialogueSwitch(1, R.string.story6_60_evelina);
        }
        if (dalee1 == 61) {
            dialogueSwitch(0, R.string.story6_61_raskaz);
        }
        if (dalee1 == 62) {
            dialogueSwitch(0, R.string.story6_62_raskaz);
        }
        if (dalee1 == 63) {
            dialogueSwitch(1, R.string.story6_63_evelina);
        }
        if (dalee1 == 64) {
            dialogueSwitch(1, R.string.story6_64_evelina);
        }
        if (dalee1 == 65) {
            dialogueSwitch(1, R.string.story6_65_evelina);
        }
        if (dalee1 == 66) {
            dialogueSwitch(0, R.string.story6_66_raskaz);
        }
        if (dalee1 == 67) {
            dialogueSwitch(1, R.string.story6_67_evelina);
        }
        if (dalee1 == 68) {
            dialogueSwitch(2, R.string.story6_68_rayan);
        }
        if (dalee1 == 69) {
            dialogueSwitch(2, R.string.story6_69_rayan);
        }
        if (dalee1 == 70) {
            dialogueSwitch(0, R.string.story6_70_raskaz);
        }
        if (dalee1 == 71) {
            dialogueSwitch(3, R.string.story6_71_trener);
        }
        if (dalee1 == 72) {
            dialogueSwitch(2, R.string.story6_72_rayan);
        }
        if (dalee1 == 73) {
            dialogueSwitch(3, R.string.story6_73_trener);
        }
        // First half of a scene change. Forward from 73, changeScene fades the overlay in, moves
        // dalee1 to 75 at 1000 ms together with the lockerroom background and a possible ad, and
        // frees touches at 1500 ms. Reached backward from 75, it restores the backstage background
        // and dalee1 stays 74.
        if (dalee1 == 74) {
            showAd = true;
            changeScene(R.drawable.arenabackstage1, R.drawable.lockerroom1, 0, R.string.tochki);
        }
        // Second half. Reached backward from 76 it only shows speaker 0 with R.string.tochki and
        // keeps the new background. Reached forward it can only come from 74 after a backward
        // visit, because a forward scene change sets 75 inside its timer without running this
        // block; it steps back to 74 and replays the transition forward, ending on 75 again.
        if (dalee1 == 75) { // сцена в lockerroom (короткая cutscenе)
            if (movingForward == false) {
                dialogueSwitch(0, R.string.tochki);
            } else {
                dalee1 -= 1;
                changeScene(R.drawable.arenabackstage1, R.drawable.lockerroom1, 0, R.string.tochki);
            }
        }
        if (dalee1 == 76) {
            dialogueSwitch(0, R.string.story6_76_raskaz);
        }
        if (dalee1 == 77) {
            dialogueSwitch(0, R.string.story6_77_raskaz);
        }
        if (dalee1 == 78) {
            dialogueSwitch(0, R.string.story6_78_raskaz);
        }
        if (dalee1 == 79) {
            dialogueSwitch(0, R.string.story6_79_raskaz);
        }
        if (dalee1 == 80) {
            dialogueSwitch(1, R.string.story6_80_evelina);
        }
        if (dalee1 == 81) {
            dialogueSwitch(3, R.string.story6_81_trener);
        }
        if (dalee1 == 82) {
            dialogueSwitch(2, R.string.story6_82_rayan);
        }
        if (dalee1 == 83) {
            dialogueSwitch(1, R.string.story6_83_evelina);
        }
        if (dalee1 == 84) {
            dialogueSwitch(3, R.string.story6_84_trener);
        }
        if (dalee1 == 85) {
            dialogueSwitch(3, R.string.story6_85_trener);
        }
        if (dalee1 == 86) {
            dialogueSwitch(3, R.string.story6_86_trener);
        }
        if (dalee1 == 87) {
            dialogueSwitch(3, R.string.story6_87_trener);
        }
        if (dalee1 == 88) {
            dialogueSwitch(1, R.string.story6_88_evelina);
        }
        if (dalee1 == 89) {
            dialogueSwitch(2, R.string.story6_89_rayan);
        }
        if (dalee1 == 90) {
            dialogueSwitch(2, R.string.story6_90_rayan);
        }
        if (dalee1 == 91) {
            dialogueSwitch(2, R.string.story6_91_rayan);
        }
        if (dalee1 == 92) {
            dialogueSwitch(1, R.string.story6_92_evelina);
        }
        if (dalee1 == 93) {
            dialogueSwitch(1, R.string.story6_93_evelina);
        }
        if (dalee1 == 94) {
            dialogueSwitch(2, R.string.story6_94_rayan);
        }
        if (dalee1 == 95) {
            dialogueSwitch(2, R.string.story6_95_rayan);
        }
        if (dalee1 == 96) {
            dialogueSwitch(0, R.string.story6_96_raskaz);
        }
        if (dalee1 == 97) {
            dialogueSwitch(3, R.string.story6_97_trener);
        }
        if (dalee1 == 98) {
            dialogueSwitch(2, R.string.story6_98_rayan);
        }
        if (dalee1 == 99) {
            dialogueSwitch(3, R.string.story6_99_trener);
        }
        if (dalee1 == 100) {
            // Undoes the image change made at step 114 when the script is walked back to here. The
            // same pattern holds throughout: a step that swaps a portrait image on every visit is
            // paired with an earlier step that restores the previous image only when movingForward
            // is false, and a new swap needs such a pair or the old image stays wrong after going
            // back.
            if (movingForward == false) {
                characters[2].setImageResource(R.drawable.rayan_ulica_obich);
            }
            dialogueSwitch(2, R.string.story6_100_rayan);
        }

        if (dalee1 == 101) {
            dialogueSwitch(3, R.string.story6_101_trener);
        }
        if (dalee1 == 102) {
            dialogueSwitch(2, R.string.story6_102_rayan);
        }
        if (dalee1 == 103) {
            dialogueSwitch(0, R.string.story6_103_raskaz);
        }
        if (dalee1 == 104) {
            dialogueSwitch(1, R.string.story6_104_evelina);
        }
        if (dalee1 == 105) {
            dialogueSwitch(3, R.string.story6_105_trener);
        }
        if (dalee1 == 106) {
            dialogueSwitch(0, R.string.story6_106_raskaz);
        }
        if (dalee1 == 107) {
            dialogueSwitch(0, R.string.story6_107_raskaz);
        }
        if (dalee1 == 108) {
            dialogueSwitch(1, R.string.story6_108_evelina);
        }
        if (dalee1 == 109) {
            dialogueSwitch(3, R.string.story6_109_trener);
        }
        if (dalee1 == 110) {
            dialogueSwitch(0, R.string.story6_110_raskaz);
        }
        if (dalee1 == 111) {
            dialogueSwitch(0, R.string.story6_111_raskaz);
        }
        if (dalee1 == 112) {
            dialogueSwitch(1, R.string.story6_112_evelina);
        }
        if (dalee1 == 113) {
            dialogueSwitch(0, R.string.story6_113_raskaz);
        }
        if (dalee1 == 114) {
            // Swaps slot 2's image on every visit; the matching restore for backward travel is at
            // step 100.
            characters[2].setImageResource(R.drawable.rayan_fightform_obich);
            dialogueSwitch(2, R.string.story6_114_rayan);
        }
        if (dalee1 == 115) {
            dialogueSwitch(3, R.string.story6_115_trener);
        }
        if (dalee1 == 116) {
            dialogueSwitch(2, R.string.story6_116_rayan);
        }
        if (dalee1 == 117) {
            dialogueSwitch(1, R.string.story6_117_evelina);
        }
        if (dalee1 == 118) {
            dialogueSwitch(2, R.string.story6_118_rayan);
        }
        if (dalee1 == 119) {
            // Undoes step 123's smiling image when walked back to here.
            if (movingForward == false) {
                characters[1].setImageResource(R.drawable.evi_ulica_obich);
            }
            dialogueSwitch(1, R.string.story6_119_evelina);
        }
        if (dalee1 == 120) {
            dialogueSwitch(2, R.string.story6_120_rayan);
        }
        if (dalee1 == 121) {
            dialogueSwitch(2, R.string.story6_121_rayan);
        }
        if (dalee1 == 122) {
            dialogueSwitch(2, R.string.story6_122_rayan);
        }
        if (dalee1 == 123) {
            // Sets the smile on every visit; step 119 undoes it backward and step 133 replaces it
            // going forward.
            characters[1].setImageResource(R.drawable.evi_ulica_ulibka);
            dialogueSwitch(1, R.string.story6_123_evelina);
        }
        if (dalee1 == 124) {
            dialogueSwitch(2, R.string.story6_124_rayan);
        }
        if (dalee1 == 125) {
            dialogueSwitch(1, R.string.story6_125_evelina);
        }
        if (dalee1 == 126) {
            dialogueSwitch(2, R.string.story6_126_rayan);
        }
        if (dalee1 == 127) {
            // Backwards from 133, this restores the smile that 133 took away.
            if (movingForward == false) {
                characters[1].setImageResource(R.drawable.evi_ulica_ulibka);
            }
            dialogueSwitch(1, R.string.story6_127_evelina);
        }
        if (dalee1 == 128) {
            dialogueSwitch(0, R.string.story6_128_raskaz);
        }
        if (dalee1 == 129) {
            dialogueSwitch(0, R.string.story6_129_raskaz);
        }
        if (dalee1 == 130) {
            dialogueSwitch(0, R.string.story6_130_raskaz);
        }
        if (dalee1 == 131) {
            dialogueSwitch(2, R.string.story6_131_rayan);
        }
        if (dalee1 == 132) {
            dialogueSwitch(0, R.string.story6_132_raskaz);
        }
        if (dalee1 == 133) {
            characters[1].setImageResource(R.drawable.evi_ulica_obich);
            dialogueSwitch(1, R.string.story6_133_evelina);
        }
        if (dalee1 == 134) {
            dialogueSwitch(3, R.string.story6_134_trener);
        }
        if (dalee1 == 135) {
            dialogueSwitch(3, R.string.story6_135_trener);
        }
        if (dalee1 == 136) {
            dialogueSwitch(3, R.string.story6_136_trener);
        }
        if (dalee1 == 137) {
            dialogueSwitch(1, R.string.story6_137_evelina);
        }
        if (dalee1 == 138) {
            dialogueSwitch(3, R.string.story6_138_trener);
        }
        if (dalee1 == 139) {
            dialogueSwitch(3, R.string.story6_139_trener);
        }
        if (dalee1 == 140) {
            dialogueSwitch(3, R.string.story6_140_trener);
        }
        if (dalee1 == 141) {
            dialogueSwitch(3, R.string.story6_141_trener);
        }
        if (dalee1 == 142) {
            dialogueSwitch(3, R.string.story6_142_trener);
        }
        if (dalee1 == 143) {
            dialogueSwitch(3, R.string.story6_143_trener);
        }
        if (dalee1 == 144) {
            dialogueSwitch(3, R.string.story6_144_trener);
        }
        if (dalee1 == 145) { // выбор ответа
            // Clears the overlay text: the scene changes at 150, 259 and 289 fade this same view
            // in and would otherwise show whatever text it last held.
            chernotaTxt.setText(R.string.empty);
            // Shows speaker 1 with the two answer strings, blocks screen touches and lets the back
            // text cancel the choice.
            otklEkran(1, R.string.story6_145_evelina_vibor1, R.string.story6_145_evelina_vibor2);
            // The listeners are attached 1000 ms later, after the buttons' 500 ms fade-in.
            // setOnClickListener also makes a view clickable, and vklEkran turns that off again,
            // so the answers react only from one second after the prompt until an answer or back;
            // after a back within that second they stay unarmed.
            // Each visit to step 145 schedules another task on the same timer.
            otvetiClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!viborBackAllowed)
                                return;
                            otvet1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click itself performs the move to step 146 instead of
                                    // calling changeStory; vibor1 is saved so that later visits to
                                    // 146 pick the same line.
                                    dalee1 += 1;
                                    vibor1 = 1;
                                    // The line is shown only when the click came from step 145;
                                    // vklEkran then hides the buttons and, with movingForward
                                    // true, leaves backAllowed false so step 146 cannot be left
                                    // backward.
                                    if (dalee1 == 146) {
                                        vklEkran();
                                        dialogueSwitch(1, R.string.story6_146_evelina_1);
                                    }
                                }
                            });
                            otvet2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dalee1 += 1;
                                    vibor1 = 2;
                                    if (dalee1 == 146) {
                                        vklEkran();
                                        dialogueSwitch(1, R.string.story6_146_evelina_2);
                                    }
                                }
                            });
                        }
                    });
                }
            }, 1000);
        }
        // Reached only by going back from 147: it redraws the saved answer and calls vklEkran,
        // whose backward branch sets backAllowed false because no choice is open, so back presses
        // at 146 only vibrate.
        if (dalee1 == 146 && vibor1 == 1) {
            vklEkran();
            dialogueSwitch(1, R.string.story6_146_evelina_1);
        }
        if (dalee1 == 146 && vibor1 == 2) {
            vklEkran();
            dialogueSwitch(1, R.string.story6_146_evelina_2);
        }
        if (dalee1 == 147) {
            // Re-enables the back navigation that otklEkran and step 146 turned off.
            backAllowed = true;
            dialogueSwitch(3, R.string.story6_147_trener);
        }
        if (dalee1 == 148) {
            dialogueSwitch(0, R.string.story6_148_raskaz);
        }
        if (dalee1 == 149) {
            dialogueSwitch(0, R.string.story6_149_raskaz);
        }
        if (dalee1 == 150) {
            // Requests an ad for this transition; the two-step scene change works as at 74/75, and
            // again at 259/260 and 289/290.
            showAd = true;
            changeScene(R.drawable.lockerroom1, R.drawable.arena1, 0, R.string.tochki);
        }
        if (dalee1 == 151) { // сцена в arena (короткая cutscenе)
            if (movingForward == false) {
                dialogueSwitch(0, R.string.tochki);
            } else {
                dalee1 -= 1;
                changeScene(R.drawable.lockerroom1, R.drawable.arena1, 0, R.string.tochki);
            }
        }
        if (dalee1 == 152) {
            dialogueSwitch(0, R.string.story6_152_raskaz);
        }
        if (dalee1 == 153) {
            dialogueSwitch(0, R.string.story6_153_raskaz);
        }
        if (dalee1 == 154) {
            dialogueSwitch(0, R.string.story6_154_raskaz);
        }
        if (dalee1 == 155) {
            dialogueSwitch(0, R.string.story6_155_raskaz);
        }
        if (dalee1 == 156) {
            dialogueSwitch(1, R.string.story6_156_evelina);
        }
        if (dalee1 == 157) {
            dialogueSwitch(3, R.string.story6_157_trener);
        }
        if (dalee1 == 158) {
            dialogueSwitch(1, R.string.story6_158_evelina);
        }
        if (dalee1 == 159) {
            dialogueSwitch(3, R.string.story6_159_trener);
        }
        if (dalee1 == 160) {
            dialogueSwitch(3, R.string.story6_160_trener);
        }
        if (dalee1 == 161) {
            dialogueSwitch(3, R.string.story6_161_trener);
        }
        if (dalee1 == 162) {
            dialogueSwitch(3, R.string.story6_162_trener);
        }
        if (dalee1 == 163) {
            dialogueSwitch(0, R.string.story6_163_raskaz);
        }
        if (dalee1 == 164) {
            dialogueSwitch(0, R.string.story6_164_raskaz);
        }
        if (dalee1 == 165) {
            dialogueSwitch(0, R.string.story6_165_raskaz);
        }
        if (dalee1 == 166) {
            dialogueSwitch(0, R.string.story6_166_raskaz);
        }
        if (dalee1 == 167) {
            dialogueSwitch(3, R.string.story6_167_trener);
        }
        if (dalee1 == 168) {
            dialogueSwitch(1, R.string.story6_168_evelina);
        }
        if (dalee1 == 169) {
            dialogueSwitch(0, R.string.story6_169_raskaz);
        }
        if (dalee1 == 170) {
            dialogueSwitch(0, R.string.story6_170_raskaz);
        }
        if (dalee1 == 171) {
            dialogueSwitch(0, R.string.story6_171_raskaz);
        }
        if (dalee1 == 172) {
            dialogueSwitch(0, R.string.story6_172_raskaz);
        }
        if (dalee1 == 173) {
            dialogueSwitch(0, R.string.story6_173_raskaz);
        }
        if (dalee1 == 174) {
            dialogueSwitch(1, R.string.story6_174_evelina);
        }
        if (dalee1 == 175) {
            dialogueSwitch(3, R.string.story6_175_trener);
        }
        if (dalee1 == 176) {
            dialogueSwitch(3, R.string.story6_176_trener);
        }
        if (dalee1 == 177) {
            dialogueSwitch(3, R.string.story6_177_trener);
        }
        if (dalee1 == 178) {
            dialogueSwitch(1, R.string.story6_178_evelina);
        }
        if (dalee1 == 179) {
            dialogueSwitch(0, R.string.story6_179_raskaz);
        }
        if (dalee1 == 180) {
            dialogueSwitch(3, R.string.story6_180_trener);
        }
        if (dalee1 == 181) {
            dialogueSwitch(0, R.string.story6_181_raskaz);
        }
        if (dalee1 == 182) {
            dialogueSwitch(0, R.string.story6_182_raskaz);
        }
        if (dalee1 == 183) {
            dialogueSwitch(3, R.string.story6_183_trener);
        }
        if (dalee1 == 184) {
            dialogueSwitch(2, R.string.story6_184_rayan);
        }
        if (dalee1 == 185) {
            dialogueSwitch(2, R.string.story6_185_rayan);
        }
        if (dalee1 == 186) {
            dialogueSwitch(2, R.string.story6_186_rayan);
        }
        if (dalee1 == 187) {
            dialogueSwitch(0, R.string.story6_187_raskaz);
        }
        if (dalee1 == 188) {
            dialogueSwitch(2, R.string.story6_188_rayan);
        }
        if (dalee1 == 189) {
            dialogueSwitch(3, R.string.story6_189_trener);
        }
        if (dalee1 == 190) {
            dialogueSwitch(2, R.string.story6_190_rayan);
        }
        if (dalee1 == 191) {
            dialogueSwitch(3, R.string.story6_191_trener);
        }
        if (dalee1 == 192) {
            dialogueSwitch(3, R.string.story6_192_trener);
        }
        if (dalee1 == 193) {
            dialogueSwitch(3, R.string.story6_193_trener);
        }
        if (dalee1 == 194) {
            dialogueSwitch(3, R.string.story6_194_trener);
        }
        if (dalee1 == 195) {
            dialogueSwitch(2, R.string.story6_195_rayan);
        }
        if (dalee1 == 196) {
            dialogueSwitch(3, R.string.story6_196_trener);
        }
        if (dalee1 == 197) {
            dialogueSwitch(0, R.string.story6_197_raskaz);
        }
        if (dalee1 == 198) {
            dialogueSwitch(2, R.string.story6_198_rayan);
        }
        if (dalee1 == 199) {
            dialogueSwitch(1, R.string.story6_199_evelina);
        }
        if (dalee1 == 200) {
            // Undoes the smile from step 202 when walked back to here.
            if (movingForward == false) {
                characters[1].setImageResource(R.drawable.evi_ulica_obich);
            }
            dialogueSwitch(1, R.string.story6_200_evelina);
        }
        if (dalee1 == 201) {
            dialogueSwitch(2, R.string.story6_201_rayan);
        }
        if (dalee1 == 202) {
            // Set on every visit; step 200 undoes it backward and step 211 replaces it going
            // forward.
            characters[1].setImageResource(R.drawable.evi_ulica_ulibka);
            dialogueSwitch(1, R.string.story6_202_evelina);
        }
        if (dalee1 == 203) {
            dialogueSwitch(0, R.string.story6_203_raskaz);
        }
        if (dalee1 == 204) {
            dialogueSwitch(0, R.string.story6_204_raskaz);
        }
        if (dalee1 == 205) {
            dialogueSwitch(0, R.string.story6_205_raskaz);
        }
        if (dalee1 == 206) {
            dialogueSwitch(0, R.string.story6_206_raskaz);
        }
        if (dalee1 == 207) {
            dialogueSwitch(0, R.string.story6_207_raskaz);
        }
        if (dalee1 == 208) {
            dialogueSwitch(3, R.string.story6_208_trener);
        }
        if (dalee1 == 209) {
            dialogueSwitch(0, R.string.story6_209_raskaz);
        }
        if (dalee1 == 210) {
            dialogueSwitch(0, R.string.story6_210_raskaz);
        }
        if (dalee1 == 211) {
            // Going back past here, step 202 sets the smile again on every visit, so no separate
            // restore is needed.
            characters[1].setImageResource(R.drawable.evi_ulica_obich);
            dialogueSwitch(1, R.string.story6_211_evelina);
        }
        if (dalee1 == 212) {
            dialogueSwitch(0, R.string.story6_212_raskaz);
        }
        if (dalee1 == 213) {
            dialogueSwitch(3, R.string.story6_213_trener);
        }
        if (dalee1 == 214) {
            dialogueSwitch(0, R.string.story6_214_raskaz);
        }
        if (dalee1 == 215) {
            dialogueSwitch(0, R.string.story6_215_raskaz);
        }
        if (dalee1 == 216) {
            dialogueSwitch(1, R.string.story6_216_evelina);
        }
        if (dalee1 == 217) {
            dialogueSwitch(0, R.string.story6_217_raskaz);
        }
        if (dalee1 == 218) {
            dialogueSwitch(0, R.string.story6_218_raskaz);
        }
        if (dalee1 == 219) {
            dialogueSwitch(1, R.string.story6_219_evelina);
        }
        if (dalee1 == 220) {
            dialogueSwitch(3, R.string.story6_220_trener);
        }
        if (dalee1 == 221) {
            dialogueSwitch(0, R.string.story6_221_raskaz);
        }
        if (dalee1 == 222) {
            dialogueSwitch(0, R.string.story6_222_raskaz);
        }
        if (dalee1 == 223) {
            dialogueSwitch(0, R.string.story6_223_raskaz);
        }
        if (dalee1 == 224) {
            dialogueSwitch(0, R.string.story6_224_raskaz);
        }
        if (dalee1 == 225) {
            dialogueSwitch(0, R.string.story6_225_raskaz);
        }
        if (dalee1 == 226) {
            dialogueSwitch(1, R.string.story6_226_evelina);
        }
        if (dalee1 == 227) {
            dialogueSwitch(3, R.string.story6_227_trener);
        }
        if (dalee1 == 228) {
            dialogueSwitch(3, R.string.story6_228_trener);
        }
        if (dalee1 == 229) {
            dialogueSwitch(0, R.string.story6_229_raskaz);
        }
        if (dalee1 == 230) {
            // In this chapter speaker 4 speaks only on steps 230 to 243.
            dialogueSwitch(4, R.string.story6_230_journal);
        }
        if (dalee1 == 231) {
            dialogueSwitch(2, R.string.story6_231_rayan);
        }
        if (dalee1 == 232) {
            dialogueSwitch(2, R.string.story6_232_rayan);
        }
        if (dalee1 == 233) {
            dialogueSwitch(2, R.string.story6_233_rayan);
        }
        if (dalee1 == 234) {
            dialogueSwitch(4, R.string.story6_234_journal);
        }
        if (dalee1 == 235) {
            dialogueSwitch(2, R.string.story6_235_rayan);
        }
        if (dalee1 == 236) {
            dialogueSwitch(2, R.string.story6_236_rayan);
        }
        if (dalee1 == 237) {
            dialogueSwitch(2, R.string.story6_237_rayan);
        }
        if (dalee1 == 238) {
            dialogueSwitch(4, R.string.story6_238_journal);
        }
        if (dalee1 == 239) {
            dialogueSwitch(2, R.string.story6_239_rayan);
        }
        if (dalee1 == 240) {
            dialogueSwitch(2, R.string.story6_240_rayan);
        }
        if (dalee1 == 241) {
            dialogueSwitch(2, R.string.story6_241_rayan);
        }
        if (dalee1 == 242) {
            // Undoes step 246's smile when walked back to here; slot 1 is hidden on this speaker 4
            // line, so the image is already set the next time slot 1 is shown.
            if (movingForward == false) {
                characters[1].setImageResource(R.drawable.evi_ulica_obich);
            }
            dialogueSwitch(4, R.string.story6_242_journal);
        }
        if (dalee1 == 243) {
            dialogueSwitch(4, R.string.story6_243_journal);
        }
        if (dalee1 == 244) {
            dialogueSwitch(0, R.string.story6_244_raskaz);
        }
        if (dalee1 == 245) {
            dialogueSwitch(2, R.string.story6_245_rayan);
        }
        if (dalee1 == 246) {
            // Set on every visit; undone backward at 242 and replaced forward at 275.
            characters[1].setImageResource(R.drawable.evi_ulica_ulibka);
            dialogueSwitch(1, R.string.story6_246_evelina);
        }
        if (dalee1 == 247) {
            dialogueSwitch(0, R.string.story6_247_raskaz);
        }
        if (dalee1 == 248) {
            dialogueSwitch(2, R.string.story6_248_rayan);
        }
        if (dalee1 == 249) {
            dialogueSwitch(1, R.string.story6_249_evelina);
        }
        if (dalee1 == 250) {
            dialogueSwitch(0, R.string.story6_250_raskaz);
        }
        if (dalee1 == 251) {
            dialogueSwitch(2, R.string.story6_251_rayan);
        }
        if (dalee1 == 252) {
            dialogueSwitch(3, R.string.story6_252_trener);
        }
        if (dalee1 == 253) {
            dialogueSwitch(1, R.string.story6_253_evelina);
        }
        if (dalee1 == 254) {
            dialogueSwitch(3, R.string.story6_254_trener);
        }
        if (dalee1 == 255) {
            dialogueSwitch(3, R.string.story6_255_trener);
        }
        if (dalee1 == 256) {
            dialogueSwitch(2, R.string.story6_256_rayan);
        }
        if (dalee1 == 257) {
            dialogueSwitch(0, R.string.story6_257_raskaz);
        }
        if (dalee1 == 258) {
            dialogueSwitch(3, R.string.story6_258_trener);
        }
        // This transition does not set showAd, so an ad appears here only if one was requested
        // earlier and has not been shown yet.
        if (dalee1 == 259) {
            changeScene(R.drawable.arena1, R.drawable.lockerroom1, 0, R.string.tochki);
        }
        if (dalee1 == 260) { // сцена в lockerroom (короткая cutscenе)
            if (movingForward == false) {
                dialogueSwitch(0, R.string.tochki);
            } else {
                dalee1 -= 1;
                changeScene(R.drawable.arena1, R.drawable.lockerroom1, 0, R.string.tochki);
            }
        }
        if (dalee1 == 261) {
            dialogueSwitch(0, R.string.story6_261_raskaz);
        }
        if (dalee1 == 262) {
            dialogueSwitch(0, R.string.story6_262_raskaz);
        }
        if (dalee1 == 263) {
            dialogueSwitch(0, R.string.story6_263_raskaz);
        }
        if (dalee1 == 264) {
            dialogueSwitch(2, R.string.story6_264_rayan);
        }
        if (dalee1 == 265) {
            dialogueSwitch(0, R.string.story6_265_raskaz);
        }
        if (dalee1 == 266) {
            // Undoes step 275's change to the plain image when walked back to here.
            if (movingForward == false) {
                characters[1].setImageResource(R.drawable.evi_ulica_ulibka);
            }
            dialogueSwitch(1, R.string.story6_266_evelina);
        }
        if (dalee1 == 267) {
            dialogueSwitch(2, R.string.story6_267_rayan);
        }
        if (dalee1 == 268) {
            dialogueSwitch(0, R.string.story6_268_raskaz);
        }
        if (dalee1 == 269) {
            dialogueSwitch(0, R.string.story6_269_raskaz);
        }
        if (dalee1 == 270) {
            dialogueSwitch(2, R.string.story6_270_rayan);
        }
        if (dalee1 == 271) {
            dialogueSwitch(3, R.string.story6_271_trener);
        }
        if (dalee1 == 272) {
            dialogueSwitch(3, R.string.story6_272_trener);
        }
        if (dalee1 == 273) {
            dialogueSwitch(2, R.string.story6_273_rayan);
        }
        if (dalee1 == 274) {
            dialogueSwitch(0, R.string.story6_274_raskaz);
        }
        if (dalee1 == 275) {
            // Set on every visit; step 266 puts the smile back when walked back to there.
            characters[1].setImageResource(R.drawable.evi_ulica_obich);
            dialogueSwitch(1, R.string.story6_275_evelina);
        }
        if (dalee1 == 276) {
            dialogueSwitch(2, R.string.story6_276_rayan);
        }
        if (dalee1 == 277) {
            dialogueSwitch(2, R.string.story6_277_rayan);
        }
        if (dalee1 == 278) {
            dialogueSwitch(1, R.string.story6_278_evelina);
        }
        if (dalee1 == 279) {
            dialogueSwitch(2, R.string.story6_279_rayan);
        }
        if (dalee1 == 280) {
            dialogueSwitch(2, R.string.story6_280_rayan);
        }
        if (dalee1 == 281) {
            dialogueSwitch(3, R.string.story6_281_trener);
        }
        if (dalee1 == 282) {
            dialogueSwitch(3, R.string.story6_282_trener);
        }
        if (dalee1 == 283) {
            dialogueSwitch(3, R.string.story6_283_trener);
        }
        if (dalee1 == 284) {
            dialogueSwitch(2, R.string.story6_284_rayan);
        }
        if (dalee1 == 285) {
            dialogueSwitch(1, R.string.story6_285_evelina);
        }
        if (dalee1 == 286) {
            // Undoes step 292's street image when walked back to here, returning slot 2 to the
            // fight-form image set at 114.
            if (movingForward == false) {
                characters[2].setImageResource(R.drawable.rayan_fightform_obich);
            }
            dialogueSwitch(2, R.string.story6_286_rayan);
        }
        if (dalee1 == 287) {
            dialogueSwitch(0, R.string.story6_287_raskaz);
        }
        if (dalee1 == 288) {
            dialogueSwitch(0, R.string.story6_288_raskaz);
        }
        if (dalee1 == 289) {
            // Requests an ad for the move to the stadium background.
            showAd = true;
            changeScene(R.drawable.lockerroom1, R.drawable.staduim1, 0, R.string.tochki);
        }
        if (dalee1 == 290) { // сцена в staduim (короткая cutscenе)
            if (movingForward == false) {
                dialogueSwitch(0, R.string.tochki);
            } else {
                dalee1 -= 1;
                changeScene(R.drawable.lockerroom1, R.drawable.staduim1, 0, R.string.tochki);
            }
        }
        if (dalee1 == 291) {
            dialogueSwitch(0, R.string.story6_291_raskaz);
        }
        if (dalee1 == 292) {
            characters[2].setImageResource(R.drawable.rayan_ulica_obich);
            dialogueSwitch(2, R.string.story6_292_rayan);
        }
        if (dalee1 == 293) {
            dialogueSwitch(1, R.string.story6_293_evelina);
        }
        if (dalee1 == 294) {
            dialogueSwitch(2, R.string.story6_294_rayan);
        }
        if (dalee1 == 295) {
            dialogueSwitch(1, R.string.story6_295_evelina);
        }
        if (dalee1 == 296) {
            dialogueSwitch(1, R.string.story6_296_evelina);
        }
        if (dalee1 == 297) {
            dialogueSwitch(3, R.string.story6_297_trener);
        }
        if (dalee1 == 298) {
            dialogueSwitch(3, R.string.story6_298_trener);
        }
        if (dalee1 == 299) {
            dialogueSwitch(1, R.string.story6_299_evelina);
        }
        if (dalee1 == 300) {
            dialogueSwitch(2, R.string.story6_300_rayan);
        }
        if (dalee1 == 301) {
            dialogueSwitch(3, R.string.story6_301_trener);
        }
        if (dalee1 == 302) {
            dialogueSwitch(0, R.string.story6_302_raskaz);
        }
        if (dalee1 == 303) {
            dialogueSwitch(0, R.string.story6_303_raskaz);
        }
        if (dalee1 == 304) {
            dialogueSwitch(6, R.string.story6_304_champ);
        }
        if (dalee1 == 305) {
            dialogueSwitch(2, R.string.story6_305_rayan);
        }
        if (dalee1 == 306) {
            dialogueSwitch(1, R.string.story6_306_evelina);
        }
        if (dalee1 == 307) {
            dialogueSwitch(1, R.string.story6_307_evelina);
        }
        if (dalee1 == 308) {
            dialogueSwitch(2, R.string.story6_308_rayan);
        }
        if (dalee1 == 309) {
            dialogueSwitch(6, R.string.story6_309_champ);
        }
        if (dalee1 == 310) {
            dialogueSwitch(2, R.string.story6_310_rayan);
        }
        if (dalee1 == 311) {
            dialogueSwitch(6, R.string.story6_311_champ);
        }


        if (dalee1 == 312) { // конец главы
            // Raises the stored progress to 6 but never lowers it: a saved 3 becomes 6, a saved 8
            // stays 8. apply writes to disk asynchronously.
            if (lvlCompleted <= 6) {
                lvlCompleted = 6;
                editor.putInt("lvlCompleted", 6);
                editor.apply();
            }
            // Locks all navigation and shows the end panel; leaving is then only through the end
            // button or the system back.
            konecGlavi(R.string.story6_konec);
        }
    }

    /**
     * Shows one line: sets the speaker name, fades that speaker's portrait in and every other slot
     * out over 400 ms, and sets the text at once. nomerPersa must lie from 0 to 6, the length of
     * both arrays.
     */
    private void dialogueSwitch(int nomerPersa, int stringNomer) {
        imya.setText(characterNames[nomerPersa]);
        for (int i = 0; i < characters.length; i++) {
            if (i != nomerPersa) {
                characters[i].animate().alpha(0f).setDuration(400);
            } else {
                characters[nomerPersa].animate().alpha(1f).setDuration(400);
            }
        }
        razgovor.setText(stringNomer);
        // Fades the overlay out only after chernotaTxtChange showed it, clearing chernotaOn so
        // this happens once; the changeScene overlay leaves chernotaOn false and is faded by its
        // own timer.
        if (chernotaTxt.getAlpha() != 0f && chernotaOn == true) {
            chernotaOn = false;
            chernotaTxt.animate().alpha(0f).setDuration(1000);
        }
    }

    /**
     * Shows text on the overlay and marks it for removal by the next dialogueSwitch.
     */
    private void chernotaTxtChange(int stringID) {
        chernotaOn = true;
        // Skips the fade when the overlay is already opaque.
        if (chernotaTxt.getAlpha() != 1f)
            chernotaTxt.animate().alpha(1f).setDuration(1000);
        chernotaTxt.setText(stringID);
    }


    /**
     * Opens the two-answer choice: portraits as in dialogueSwitch, name and line faded out over
     * 500 ms, answer texts set and faded in. Whether the buttons react is left to the delayed
     * listeners at step 145.
     */
    public void otklEkran(int nomerPersa, int stringNomer1, int stringNomer2) { // откл экрана с персом
        for (int i = 0; i < characters.length; i++) {
            if (i != nomerPersa) {
                characters[i].animate().alpha(0f).setDuration(400);
            } else {
                characters[nomerPersa].animate().alpha(1f).setDuration(400);
            }
        }
        // backAllowed false blocks the normal back path; viborBackAllowed true opens the
        // choice-cancel path in the back listener.
        backAllowed = false;
        viborBackAllowed = true;
        imya.setText(characterNames[nomerPersa]);
        razgovor.animate().alpha(0f).setDuration(500);
        imya.animate().alpha(0f).setDuration(500);
        // Screen touches are ignored until vklEkran runs.
        clickable = false;
        otvet1.setText(stringNomer1);
        otvet2.setText(stringNomer2);
        otvet1.animate().alpha(1f).setDuration(500);
        otvet2.animate().alpha(1f).setDuration(500);
    }

    /**
     * Closes the choice: hides and disables the buttons, fades the line and name back in and
     * re-enables screen touches.
     */
    public void vklEkran() { // вкл обратно
        // Forward, after an answer, it only closes the choice and leaves backAllowed false from
        // otklEkran. Backward, backAllowed ends true when a choice was open (back from 145) and
        // false when none was (step 146 reached from 147).
        if (movingForward == true) {
            viborBackAllowed = false;
        } else {
            backAllowed = true;
            if (viborBackAllowed == false)
                backAllowed = false;
            viborBackAllowed = false;
        }

        otvet1.animate().alpha(0f).setDuration(500);
        otvet2.animate().alpha(0f).setDuration(500);
        // setClickable(false) undoes the clickability that setOnClickListener gave the buttons, so
        // they ignore taps while faded out.
        otvet1.setClickable(false);
        otvet2.setClickable(false);

        razgovor.animate().alpha(1f).setDuration(500);
        imya.animate().alpha(1f).setDuration(500);
        clickable = true;
    }

    /**
     * Two-stage transition under the overlay. Touches and the choice-back path are blocked at
     * once; at 1000 ms the step advances (forward only), the line and background change and an ad
     * may show; at 1500 ms the overlay starts fading and touches return. Worked forward from 73 to
     * 74: dalee1 becomes 75 at 1000 ms with the lockerroom background.
     */
    private void changeScene(int backBG, int frontBG, int nomerPersa, int stringNomer) {
        // Forward uses the new scene's background and backward restores the previous one, so each
        // transition is declared once and replayed in both directions.
        int BG = movingForward ? frontBG : backBG;
        chernotaTxt.animate().alpha(1f).setDuration(1000);
        clickable = false;
        viborBackAllowed = false;
        chernotaTimerShort.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Forward, the timer itself moves onto the second step (75, 151, 260 or
                        // 290) without calling changeStory, so that step's block does not run on
                        // this path.
                        if (movingForward == true) {
                            dalee1 += 1;
                        }
                        dialogueSwitch(nomerPersa, stringNomer);
                        background.setBackgroundResource(BG);
                        // Called on every transition; whether an ad actually appears depends on
                        // showAd and on a loaded ad.
                        if (adoffbuy != 1) show5secAd();
                    }
                });
            }
        }, 1000);

        chernotaTimerLong.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chernotaTxt.animate().alpha(0f).setDuration(1000);
                        // Touches come back 500 ms after the new background appeared, as the
                        // overlay begins to fade out.
                        clickable = true;
                    }
                });
            }
        }, 1500);
    }

    /**
     * Ends the chapter: every navigation flag is cleared and txtBack made unclickable, so only
     * vmenuEndButton and the system back remain; the end layout is made visible before its alpha
     * animates to 1.
     */
    private void konecGlavi(int stringNomer) {
        clickable = false;
        viborBackAllowed = false;
        backAllowed = false;
        txtBack.setClickable(false);
        textEndChapter.setText(stringNomer);
        chapterEndLayout.setVisibility(View.VISIBLE);
        chapterEndLayout.animate().alpha(1f).setDuration(1000);
    }

    /**
     * Re-applies the fullscreen flags each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Called from onCreate and from onWindowFocusChanged.
     */
    private void hideSystemUI() {
        // Sticky immersive fullscreen with hidden navigation bar.
        getWindow().getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    /**
     * Shows an interstitial from the network chosen by the same language test as onCreate, but
     * only while showAd is true and an ad is loaded. Called from changeScene right after the
     * background swap.
     */
    private void show5secAd() {
        if (locale.getLanguage().equals("ru")) {
            // If the Yandex ad is not loaded, showAd stays true and the next transition tries
            // again; onAdShown clears it.
            if (yandexAdLoaded) {// yandex ad for ru locale
                if (showAd) {
                    mInterstitialAdYan.show();
                }
            }
            // Logged whether or not an ad was shown.
            Log.d("TAG", "show5secAd: yandex");
        } else { // admob ad for other locale
            if (showAd) {
                if (mInterstitialAd != null) {
                    // The callback is set on each call. On dismiss it drops the shown ad, clears
                    // showAd and loads the next ad. If nothing has loaded, showAd stays true and
                    // the next scene change, in either direction, tries again.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            mInterstitialAd = null;
                            if (adoffbuy != 1)
                                loadAd5sec(); // загружать обратно ад
                            showAd = false;
                        }
                    });
                    if (adoffbuy != 1)
                        mInterstitialAd.show(Story6.this);
                }
            }
        }
    }

    /**
     * Starts one AdMob interstitial load whose result lands in mInterstitialAd. It is called from
     * onCreate and after each dismissed ad, not after a failure, so a failed load leaves AdMob ads
     * off for the rest of this screen.
     */
    private void loadAd5sec() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                Log.d("TAG", "loadError");
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // mInterstitialAd stays null until this runs, and show5secAd skips the AdMob show
                // while it is null.
                mInterstitialAd = interstitialAd;
                Log.d("TAG", "loaded");
            }
        });
    }


    /**
     * Opens Urovni and finishes this activity, so the position held in dalee1 is not kept.
     */
    private void nazad() {
        startActivity(new Intent(Story6.this, Urovni.class));
        finish();
    }

    /**
     * Creates a fresh Yandex interstitial on each call and starts loading it; the listener keeps
     * yandexAdLoaded in step. It is called from onCreate and after each shown ad only, so after a
     * failed load no Yandex ad appears again on this screen.
     */
    private void loadYandexAd() {
        mInterstitialAdYan = new com.yandex.mobile.ads.interstitial.InterstitialAd(this);
        mInterstitialAdYan.setAdUnitId("R-M-000000-0");
        mInterstitialAdYan.loadAd(adRequestYan);
        // Creating a listener for the interstitial ad
        mInterstitialAdYan.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Called when the ad is loaded and ready to be displayed
                yandexAdLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                yandexAdLoaded = false;
            }

            @Override
            public void onAdShown() {
                // Called when an ad is displayed on the screen
                yandexAdLoaded = false;
                // Clears the request as soon as the ad is on screen, then starts loading the next
                // one, which replaces mInterstitialAdYan.
                showAd = false;
                loadYandexAd();
            }

            @Override
            public void onAdDismissed() {
                // Вызывается при закрытии объявления и возврате пользователя в приложение.
            }

            @Override
            public void onAdClicked() {
                // Called when user clicks on the ad
            }

            @Override
            public void onLeftApplication() {
                // Called when the user has left the app, for example due to an intent to install an app from Google Play
            }

            @Override
            public void onReturnedToApplication() {
                // Called when the user returns to the app after finishing an activity opened using an ad click
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
                // Called when the impression is registered
            }

        });
    }

    /**
     * System back leaves the chapter instead of stepping back; the back text does the stepping.
     */
    @Override
    public void onBackPressed() {
        nazad();
    }

    /**
     * Stops the timers' threads, so that none outlives the screen or holds it in memory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel drops the tasks still queued but lets a running one finish, so a runnable
        // it already posted may still run on the UI thread.
        timer.cancel();
        chernotaTimerLong.cancel();
        chernotaTimerShort.cancel();
        otvetiClickable.cancel();
    }
}
