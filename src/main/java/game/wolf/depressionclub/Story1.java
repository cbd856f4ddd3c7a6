/*
 * Runs a tap-driven dialogue scene on one screen. A step counter, dalee1, goes up on taps on
 * clickscreen and down on taps on txtBack. After each move changeStory matches the new value and
 * calls dialogueSwitch, chernotaTxtChange, changeScene, otklEkran or konecGlavi to set the speaker
 * sprite, name label, text, caption overlay or background. The flags clickable, backAllowed,
 * viborBackAllowed and movingForward are shared by all of these; they decide which taps are
 * accepted and how a step is redrawn when it is reached going back. Progress goes to the "Save"
 * preferences: the tutorial flag at step 6, and the completed level and the step-91 answer at step
 * 349. Unless "SaveAds" turns ads off, an interstitial is loaded in onCreate, from Yandex for a
 * Russian system language and from Google Mobile Ads otherwise, and is offered during each scene
 * change.
 */
package game.wolf.depressionclub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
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

/**
 * All story state lives in fields because the timer tasks and listeners created in onCreate and
 * changeStory read and write it long after those methods have returned.
 */
public class Story1 extends AppCompatActivity {

    /**
     * Read once in onCreate from the "SaveAds" preferences with default 0; the value 1 stops every
     * interstitial load and show, and any other value leaves ads on.
     */
    int adoffbuy;
    /**
     * Back control: a tap lowers dalee1 by one when its listener's flags allow it, and konecGlavi
     * makes it unclickable.
     */
    ImageView txtBack;
    /**
     * Full-screen tap area that advances the story; timer t invalidates it every TIMER_INTERVAL
     * milliseconds.
     */
    View clickscreen;
    /**
     * background receives each scene's drawable in changeScene, chapterEndLayout is revealed by
     * konecGlavi, and topButtons gets a raised Z at tutorial step 1.
     */
    RelativeLayout topButtons, background, chapterEndLayout;
    //объявление текста
    TextView razgovor, chernotaTxt, imya, textEndChapter;
    //объявление настроек
    SharedPreferences.Editor editor;
    /**
     * saveInt is the "Save" file that onCreate reads progress from and that editor writes to;
     * saveIntForAdOff is the separate "SaveAds" file, which this class only reads.
     */
    SharedPreferences saveInt, saveIntForAdOff;
    //объявление сохранений и инт сценок
    int lvlCompleted, popitkaOtvetit, dalee1 = 0, vibor1 = 0;
    //vibor1 - вспомогательная переменная для выбранного ответа

    //всё для спрайтов
    ImageView empty, evi, rayan, lili, agata, zak, uchenica, paren1;
    /**
     * Sprite views indexed by the speaker number passed to dialogueSwitch, otklEkran and
     * changeScene, with index 0 the view for no speaker. The initializer copies the named fields
     * while they are still null, so onCreate stores each found view straight into its slot, and
     * the code reaches the sprites only through this array.
     */
    ImageView[] characters = {empty, evi, rayan, lili, agata, zak, uchenica, paren1};
    /**
     * Name string for each sprite index, in the same order as characters, so characterNames[i]
     * labels characters[i]; index 0 is the label used when no one speaks.
     */
    int[] characterNames = {R.string.tochki, R.string.evi, R.string.rayan, R.string.lili, R.string.agata, R.string.zak, R.string.uchenica, R.string.uchenik};

    /**
     * Armed by changeStory on the scene-change steps 59, 115, 245 and 304, and cleared when an ad
     * is shown (Yandex onAdShown) or dismissed (Google callback); show5secAd shows nothing while
     * it is false.
     */
    boolean showAd = false;

    //Ответы с выбором
    Button otvet1, otvet2,
    //Это кнопки возврата назад
    nazad, vmenuEndButton;
    //язык системы
    Locale locale;
    //Вибратор
    Vibrator vbr;

    /**
     * clickable gates forward taps and, together with backAllowed, ordinary back taps; it is false
     * during the choice, during a scene fade and after the end. backAllowed is cleared when the
     * choice opens at step 91 and set again at step 93. viborBackAllowed is true while the choice
     * buttons are up. movingForward records the direction of the last tap, which changeStory,
     * vklEkran and changeScene read to redraw a step reached going back.
     */
    boolean tutComplete, movingForward = true, clickable = true, viborBackAllowed = false, backAllowed = true;
    /**
     * Set by chernotaTxtChange when a caption goes on the overlay, and cleared by the next
     * dialogueSwitch, which fades the overlay out. changeScene does not set it, so the
     * dialogueSwitch that changeScene runs at 1000 ms does not cut its black screen short.
     */
    boolean chernotaOn = false;

    /**
     * Timers for changeScene's 1000 ms and 1500 ms tasks. Each runs its tasks on its own
     * background thread, which is why those tasks go through runOnUiThread before touching views.
     */
    Timer
            chernotaTimerLong = new Timer(),
            chernotaTimerShort = new Timer();
    /**
     * Repaints clickscreen; onDestroy stops it with the other timers.
     */
    Timer t;

    /**
     * Google interstitial. It is null until a loadAd5sec load succeeds, and null again after a
     * failed load or once the shown ad is dismissed.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Repaint period for clickscreen in milliseconds; 1000 / 16 gives about 62 repaints a second.
     */
    private static final long TIMER_INTERVAL = 16;
    /**
     * Created along with the activity on the main thread, so it is bound to the main looper and
     * the Runnables the repaint timer posts run where view calls are allowed.
     */
    private final Handler handler = new Handler();


    //ЯНДЕКС РЕКЛАМА
    private com.yandex.mobile.ads.interstitial.InterstitialAd mInterstitialAdYan;
    /**
     * True from the Yandex onAdLoaded callback until that ad is shown or a load fails; show5secAd
     * shows the Yandex ad only while it is true.
     */
    boolean yandexAdLoaded;
    /**
     * One request object, reused by every loadYandexAd call.
     */
    final AdRequest adRequestYan = new AdRequest.Builder().build();

    /**
     * Runs the 1000 ms task that arms the answer buttons at step 91; each visit to that step
     * queues another task on it.
     */
    Timer otvetiClickable = new Timer();

    /**
     * Order matters here. The repaint timer starts before clickscreen is looked up, but its first
     * tick reaches clickscreen only through a post to the main-thread handler, which runs after
     * onCreate returns. Preferences are read before the first caption is chosen, because
     * tutComplete decides the starting step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story1);

        nazad = findViewById(R.id.nazadvmenu);

        // Both on-screen exit buttons and the system back key go through nazad, so each way out of
        // the screen opens Urovni.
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

        // Immersive full screen is applied before anything is drawn, and again in
        // onWindowFocusChanged.
        hideSystemUI();

        // Timer tasks run on the timer's own thread, so each tick only posts the invalidate to the
        // main-thread handler; views may be touched only from the main thread.
        t = new Timer();
        t.schedule(new TimerTask() {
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

        // Reads the device's system locale rather than the app's resource configuration, so the
        // choice of ad network follows the phone's language; only the first, preferred locale is
        // checked.
        locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

        //подключение вибратора
        vbr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        saveIntForAdOff = getSharedPreferences("SaveAds", MODE_PRIVATE);
        // A missing key reads as 0, so ads stay on until a 1 has been stored.
        adoffbuy = saveIntForAdOff.getInt("adoffbuy", 0);

        // One network is loaded per visit: Yandex when the language code is "ru", Google for any
        // other. show5secAd repeats the same test on the same locale field, so it always asks the
        // network that was loaded.
        if (adoffbuy != 1) {
            if (locale.getLanguage().equals("ru")) {
                loadYandexAd();
            } else {
                loadAd5sec();
            }
        }

        //сохранения
        saveInt = getSharedPreferences("Save", AppCompatActivity.MODE_PRIVATE);
        // One editor serves the whole screen; every write below is followed by apply, which
        // commits in the background.
        editor = saveInt.edit();
        // Defaults for a first run: no level completed, tutorial not seen, and 0 for no stored
        // answer.
        lvlCompleted = saveInt.getInt("lvlCompleted", 0);
        tutComplete = saveInt.getBoolean("tutComplete", false);
        popitkaOtvetit = saveInt.getInt("popitkaOtvetit", 0);

        clickscreen = findViewById(R.id.clickscreen);
        topButtons = findViewById(R.id.topbuttons);
        razgovor = findViewById(R.id.razgovor);
        imya = findViewById(R.id.imya);
        chernotaTxt = findViewById(R.id.chernotaTxt);
        background = findViewById(R.id.background);
        chapterEndLayout = findViewById(R.id.chapterEndLayout);
        textEndChapter = findViewById(R.id.textEndChapter);

        characters[0] = findViewById(R.id.empty);
        characters[1] = findViewById(R.id.evi);
        characters[2] = findViewById(R.id.rayan);
        characters[3] = findViewById(R.id.lili);
        characters[4] = findViewById(R.id.agata);
        characters[5] = findViewById(R.id.zak);
        characters[6] = findViewById(R.id.devushka1);
        characters[7] = findViewById(R.id.paren1);

        otvet1 = findViewById(R.id.otvet1);
        otvet2 = findViewById(R.id.otvet2);

        // The answer buttons start unclickable; only the step-91 timer makes them clickable, by
        // attaching listeners.
        otvet1.setClickable(false);
        otvet2.setClickable(false);

        // Starting step. With the tutorial done, the story opens at step 3 with the plain caption,
        // and the first tap moves to 4. Otherwise it opens at 0, and the first tap moves to 1.
        // Stepping back to 0 later shows story1_0_black_tut from changeStory instead of this
        // opening caption.
        if (tutComplete) {
            dalee1 = 3;
            chernotaTxtChange(R.string.story1_3_black);
        } else
            chernotaTxtChange(R.string.story0_0_black_tut);

        txtBack = findViewById(R.id.txtBack);
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back tap is taken when taps are open and back is allowed, or while the step-91
                // choice is up, when clickable and backAllowed are both false and viborBackAllowed
                // is the only way through.
                if ((clickable && backAllowed) || viborBackAllowed) {
                    // movingForward is cleared before changeStory, so the scene-change steps and
                    // steps 60, 92, 108, 116, 246, 299 and 305 redraw their backward version
                    // instead of replaying the forward one.
                    movingForward = false;
                    dalee1 -= 1;
                    // Backing out of the open choice closes it first: vklEkran hides the answers
                    // and, because movingForward is false and the choice was open, leaves
                    // backAllowed true.
                    if (viborBackAllowed) {
                        vklEkran();
                    }
                    // Clamps at the first step there is, 0, or 3 once the tutorial is done, so
                    // repeated back taps at the start can't reach a step that shows nothing.
                    if (dalee1 < (tutComplete ? 3 : 0)) {
                        dalee1 = tutComplete ? 3 : 0;
                    }
                    // Example: with the tutorial done and dalee1 at 3, a back tap gives 2, the
                    // clamp restores 3, and changeStory redraws step 3's caption.
                    changeStory();
                } else if (!backAllowed) {
                    // A back tap refused because backAllowed is false gives a 250 ms vibration.
                    // One refused only because clickable is false, as during a scene fade, gives
                    // none.
                    vbr.vibrate(250);
                }
            }
        });

        clickscreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forward taps are ignored while clickable is false: during the choice, during the
                // 1500 ms of a scene change, and after the chapter end.
                if (clickable) {
                    movingForward = true;
                    dalee1 += 1;
                    changeStory();
                }
                // Returning false leaves the event to the view's own touch handling; this listener
                // runs for each touch event the view receives.
                return false;
            }
        });
    }

    /**
     * Draws whatever step dalee1 now holds. The checks are separate ifs, not else-ifs, so a block
     * that changes dalee1 could let a later check match as well. The blocks that do change it (60,
     * 116, 246, 305) lower it by one, to a step whose check has already run, so each call draws a
     * single step. A value that no block matches leaves the screen as it was.
     */
    private void changeStory() {

        // Steps 0 to 5 come in two sets: the tutorial captions and lines while tutComplete is
        // false, and the plain steps 3 to 5 once it is true. Steps 0 to 2 are reached only in the
        // tutorial, because the back clamp keeps a finished tutorial at 3 or above.
        if (dalee1 == 0 && !tutComplete)
            chernotaTxtChange(R.string.story1_0_black_tut);
        if (dalee1 == 1 && !tutComplete) {
            // setTranslationZ exists only from Lollipop (API 21), hence the version check. The
            // raised Z draws topButtons above siblings left at the default Z, and nothing later in
            // this class resets it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                topButtons.setTranslationZ(1);
            chernotaTxtChange(R.string.story1_1_black_tut);
        }
        if (dalee1 == 2 && !tutComplete)
            chernotaTxtChange(R.string.story1_2_black_tut);
        if (dalee1 == 3 && !tutComplete)
            chernotaTxtChange(R.string.story1_3_black_tut);
        // Tutorial steps 4 and 5 use dialogueSwitch with sprite 0, which also fades out the
        // caption overlay left up by steps 0 to 3.
        if (dalee1 == 4 && !tutComplete)
            dialogueSwitch(0, R.string.story1_4_opisanie_tut);
        if (dalee1 == 5 && !tutComplete)
            dialogueSwitch(0, R.string.story1_5_opisanie_tut);

        if (dalee1 == 3 && tutComplete)
            chernotaTxtChange(R.string.story1_3_black);
        if (dalee1 == 4 && tutComplete)
            chernotaTxtChange(R.string.story1_4_black);

        //Опиание главы и заставка черной надписью
        if (dalee1 == 5 && tutComplete) {
            dialogueSwitch(0, R.string.story1_5_opisanie);
        }

        //Рассказ и первый разговор с Еви
        if (dalee1 == 6) {
            // Reaching step 6 marks the tutorial as seen, and saves it only once. From then on
            // back taps clamp at 3 and replay the plain steps 3 to 5 instead of the tutorial ones.
            if (!tutComplete) {
                tutComplete = true;
                editor.putBoolean("tutComplete", true);
                editor.apply();
            }

            dialogueSwitch(0, R.string.story1_6_raskaz);
        }

        if (dalee1 == 7)
            dialogueSwitch(1, R.string.story1_7_evi);
        if (dalee1 == 8)
            dialogueSwitch(1, R.string.story1_8_evi);

        if (dalee1 == 9)
            dialogueSwitch(1, R.string.story1_9_evi);
        if (dalee1 == 10)
            dialogueSwitch(1, R.string.story1_10_evi);

        if (dalee1 == 11)
            dialogueSwitch(1, R.string.story1_11_evi);
        if (dalee1 == 12)
            dialogueSwitch(1, R.string.story1_12_evi);

        if (dalee1 == 13)
            dialogueSwitch(1, R.string.story1_13_evi);
        if (dalee1 == 14)
            dialogueSwitch(0, R.string.story1_14_raskaz);

        if (dalee1 == 15)
            dialogueSwitch(0, R.string.story1_15_raskaz);
        if (dalee1 == 16) {
            dialogueSwitch(2, R.string.story1_16_rayan);
            // The label override has to come after dialogueSwitch, which first sets the name from
            // the sprite index; the result is sprite 2 with the index-0 label.
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 17)
            dialogueSwitch(1, R.string.story1_17_evi);
        if (dalee1 == 18)
            dialogueSwitch(0, R.string.story1_18_raskaz);

        if (dalee1 == 19)
            dialogueSwitch(1, R.string.story1_19_evi);
        if (dalee1 == 20) {
            dialogueSwitch(2, R.string.story1_20_rayan);
            imya.setText(characterNames[0]);
        }

        if (dalee1 == 21)
            dialogueSwitch(0, R.string.story1_21_raskaz);
        if (dalee1 == 22)
            dialogueSwitch(0, R.string.story1_22_raskaz);
        if (dalee1 == 23)
            dialogueSwitch(1, R.string.story1_23_evi);
        if (dalee1 == 24)
            dialogueSwitch(1, R.string.story1_24_evi);
        if (dalee1 == 25)
            dialogueSwitch(1, R.string.story1_25_evi);
        if (dalee1 == 26)
            dialogueSwitch(1, R.string.story1_26_evi);
        if (dalee1 == 27)
            dialogueSwitch(1, R.string.story1_27_evi);
        if (dalee1 == 28)
            dialogueSwitch(0, R.string.story1_28_raskaz);
        if (dalee1 == 29)
            dialogueSwitch(0, R.string.story1_29_raskaz);
        if (dalee1 == 30)
            dialogueSwitch(1, R.string.story1_30_evi);
        if (dalee1 == 31)
            dialogueSwitch(1, R.string.story1_31_evi);
        if (dalee1 == 32)
            dialogueSwitch(1, R.string.story1_32_evi);
        if (dalee1 == 33)
            dialogueSwitch(1, R.string.story1_33_evi);
        if (dalee1 == 34)
            dialogueSwitch(1, R.string.story1_34_evi);
        if (dalee1 == 35)
            dialogueSwitch(1, R.string.story1_35_evi);
        if (dalee1 == 36)
            dialogueSwitch(1, R.string.story1_36_evi);
        if (dalee1 == 37)
            dialogueSwitch(1, R.string.story1_37_evi);
        if (dalee1 == 38)
            dialogueSwitch(1, R.string.story1_38_evi);
        if (dalee1 == 39)
            dialogueSwitch(1, R.string.story1_39_evi);
        if (dalee1 == 40)
            dialogueSwitch(1, R.string.story1_40_evi);
        if (dalee1 == 41)
            dialogueSwitch(1, R.string.story1_41_evi);
        if (dalee1 == 42)
            dialogueSwitch(1, R.string.story1_42_evi);
        if (dalee1 == 43)
            dialogueSwitch(1, R.string.story1_43_evi);
        if (dalee1 == 44)
            dialogueSwitch(1, R.string.story1_44_evi);
        if (dalee1 == 45)
            dialogueSwitch(0, R.string.story1_45_raskaz);
        if (dalee1 == 46)
            dialogueSwitch(0, R.string.story1_46_raskaz);
        if (dalee1 == 47)
            dialogueSwitch(1, R.string.story1_47_evi);
        if (dalee1 == 48)
            dialogueSwitch(1, R.string.story1_48_evi);
        if (dalee1 == 49)
            dialogueSwitch(0, R.string.story1_49_raskaz);
        if (dalee1 == 50) {
            dialogueSwitch(2, R.string.story1_50_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 51)
            dialogueSwitch(0, R.string.story1_51_raskaz);
        if (dalee1 == 52) {
            dialogueSwitch(2, R.string.story1_52_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 53)
            dialogueSwitch(1, R.string.story1_53_evi);
        if (dalee1 == 54) {
            dialogueSwitch(2, R.string.story1_54_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 55) {
            dialogueSwitch(2, R.string.story1_55_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 56)
            dialogueSwitch(1, R.string.story1_56_evi);
        if (dalee1 == 57)
            dialogueSwitch(0, R.string.story1_57_raskaz);
        if (dalee1 == 58) {
            // The overlay still holds its last caption. Clearing it here means the black fade of
            // the scene change at step 59 shows no text; steps 114 and 244 do the same before
            // their scene changes.
            chernotaTxt.setText(R.string.empty);
            dialogueSwitch(0, R.string.story1_58_raskaz);
        }
        if (dalee1 == 59) {
            // Scene change: showAd is armed, then changeScene fades to black and, 1000 ms later,
            // sets dalee1 to 60 under the school1 background. Entering this step by a back tap
            // runs the block too: it arms showAd, fades to street1 and leaves dalee1 at 59.
            showAd = true;
            changeScene(R.drawable.street1, R.drawable.school1, 0, R.string.tochki);
        }
        if (dalee1 == 60) {
            // Step 60 is the screen after the fade. A forward fade lands on 60 without calling
            // changeStory, so this block runs only on a back tap from 61 (a plain redraw) or on a
            // forward tap from 59 after backing there. Example: back from 61 shows 60; back again
            // fades to street1 with dalee1 at 59; the next forward tap makes it 60, this block
            // lowers it to 59, and changeScene brings school1 back and ends on 60. That replay
            // does not re-arm showAd.
            if (!movingForward)
                dialogueSwitch(0, R.string.tochki);
            else {
                dalee1 -= 1;
                changeScene(R.drawable.street1, R.drawable.school1, 0, R.string.tochki);
            }
        }
        if (dalee1 == 61)
            dialogueSwitch(0, R.string.story1_61_raskaz);
        if (dalee1 == 62)
            dialogueSwitch(0, R.string.story1_62_raskaz);
        if (dalee1 == 63)
            dialogueSwitch(0, R.string.story1_63_raskaz);
        if (dalee1 == 64)
            dialogueSwitch(1, R.string.story1_64_evi);
        if (dalee1 == 65)
            dialogueSwitch(1, R.string.story1_65_evi);
        if (dalee1 == 66)
            dialogueSwitch(0, R.string.story1_66_raskaz);
        if (dalee1 == 67)
            dialogueSwitch(1, R.string.story1_67_evi);
        if (dalee1 == 68)
            dialogueSwitch(4, R.string.story1_68_agata);
        if (dalee1 == 69)
            dialogueSwitch(4, R.string.story1_69_agata);
        if (dalee1 == 70)
            dialogueSwitch(6, R.string.story1_70_devushka);
        if (dalee1 == 71)
            dialogueSwitch(4, R.string.story1_71_agata);
        if (dalee1 == 72)
            dialogueSwitch(4, R.string.story1_72_agata);
        if (dalee1 == 73)
            dialogueSwitch(0, R.string.story1_73_raskaz);
        if (dalee1 == 74)
            dialogueSwitch(4, R.string.story1_74_agata);
        if (dalee1 == 75)
            dialogueSwitch(4, R.string.story1_75_agata);
        if (dalee1 == 76)
            dialogueSwitch(4, R.string.story1_76_agata);
        if (dalee1 == 77)
            dialogueSwitch(4, R.string.story1_77_agata);
        if (dalee1 == 78)
            dialogueSwitch(1, R.string.story1_78_evi);
        if (dalee1 == 79)
            dialogueSwitch(4, R.string.story1_79_agata);
        if (dalee1 == 80)
            dialogueSwitch(4, R.string.story1_80_agata);
        if (dalee1 == 81)
            dialogueSwitch(6, R.string.story1_81_devushka);
        if (dalee1 == 82)
            dialogueSwitch(4, R.string.story1_82_agata);
        if (dalee1 == 83)
            dialogueSwitch(4, R.string.story1_83_agata);
        if (dalee1 == 84)
            dialogueSwitch(0, R.string.story1_84_raskaz);
        if (dalee1 == 85)
            dialogueSwitch(1, R.string.story1_85_evi);
        if (dalee1 == 86)
            dialogueSwitch(1, R.string.story1_86_evi);
        if (dalee1 == 87)
            dialogueSwitch(0, R.string.story1_87_raskaz);
        if (dalee1 == 88) {
            dialogueSwitch(2, R.string.story1_88_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 89)
            dialogueSwitch(1, R.string.story1_89_evi);
        if (dalee1 == 90) {
            dialogueSwitch(2, R.string.story1_90_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 91) {
            // Step 91 opens a two-answer choice: otklEkran shows sprite 1 with the answer texts
            // and shuts taps, and a task 1000 ms later arms the buttons.
            chernotaTxt.setText(R.string.empty);
            otklEkran(1, R.string.story1_91_evi_vibor1, R.string.story1_91_evi_vibor2);
            otvetiClickable.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setOnClickListener also makes the button clickable. Attaching the
                            // listeners 1 s after the choice opens is what arms the answers, since
                            // onCreate and vklEkran leave both buttons unclickable. A choice left
                            // by then stays unarmed.
                            if (!viborBackAllowed)
                                return;
                            // Each answer moves dalee1 from 91 to 92 and records its number in
                            // vibor1, which selects the text at steps 92 and 93 and is saved at
                            // the end.
                            otvet1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dalee1 += 1;
                                    vibor1 = 1;
                                    // The check limits the redraw to the move from 91.
                                    // movingForward is still true from the tap that reached 91, so
                                    // vklEkran only clears viborBackAllowed, and backAllowed stays
                                    // false until step 93; back taps at 92 vibrate.
                                    if (dalee1 == 92) {
                                        vklEkran();
                                        dialogueSwitch(1, R.string.story1_92_evi_1);
                                    }
                                }
                            });

                            otvet2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dalee1 += 1;
                                    vibor1 = 2;
                                    if (dalee1 == 92) {
                                        vklEkran();
                                        dialogueSwitch(1, R.string.story1_92_evi_2);
                                    }
                                }
                            });
                        }
                    });
                }
            }, 1000);
        }
        // Step 92 reached by a back tap from 93, since the answer handlers draw it on the way
        // forward. With movingForward false and viborBackAllowed false, vklEkran sets backAllowed
        // to false, so the player can return to 92 but not go past it to the choice.
        if (dalee1 == 92 && vibor1 == 1) {
            vklEkran();
            dialogueSwitch(1, R.string.story1_92_evi_1);
        }
        if (dalee1 == 92 && vibor1 == 2) {
            vklEkran();
            dialogueSwitch(1, R.string.story1_92_evi_2);
        }
        if (dalee1 == 93 && vibor1 == 1) {
            // Step 93 reopens back taps, which the choice closed at 91.
            backAllowed = true;
            dialogueSwitch(0, R.string.story1_93_raskaz_1);
        }
        if (dalee1 == 93 && vibor1 == 2) {
            backAllowed = true;
            dialogueSwitch(0, R.string.story1_93_raskaz_2);
        }
        if (dalee1 == 94)
            dialogueSwitch(1, R.string.story1_94_evi);
        if (dalee1 == 95)
            dialogueSwitch(1, R.string.story1_95_evi);
        if (dalee1 == 96)
            dialogueSwitch(1, R.string.story1_96_evi);
        if (dalee1 == 97)
            dialogueSwitch(0, R.string.story1_97_raskaz);
        if (dalee1 == 98)
            dialogueSwitch(1, R.string.story1_98_evi);
        if (dalee1 == 99)
            chernotaTxtChange(R.string.story1_99_black);
        if (dalee1 == 100)
            chernotaTxtChange(R.string.story1_100_black);
        if (dalee1 == 101)
            chernotaTxtChange(R.string.story1_101_black);
        if (dalee1 == 102)
            dialogueSwitch(0, R.string.story1_102_raskaz);
        if (dalee1 == 103)
            dialogueSwitch(1, R.string.story1_103_evi);
        if (dalee1 == 104)
            dialogueSwitch(1, R.string.story1_104_evi);
        if (dalee1 == 105)
            dialogueSwitch(1, R.string.story1_105_evi);
        if (dalee1 == 106)
            dialogueSwitch(1, R.string.story1_106_evi);
        if (dalee1 == 107)
            dialogueSwitch(1, R.string.story1_107_evi);
        if (dalee1 == 108) {
            // Going back from 109, which switches sprite 1 to evi_slezy, this puts evi_obich back;
            // step 109 sets evi_slezy again whenever it is reached.
            if (!movingForward)
                characters[1].setImageResource(R.drawable.evi_obich);
            dialogueSwitch(1, R.string.story1_108_evi);
        }
        if (dalee1 == 109) {
            characters[1].setImageResource(R.drawable.evi_slezy);
            dialogueSwitch(1, R.string.story1_109_evi);
        }
        if (dalee1 == 110)
            dialogueSwitch(0, R.string.story1_110_raskaz);
        if (dalee1 == 111)
            dialogueSwitch(1, R.string.story1_111_evi);
        if (dalee1 == 112)
            dialogueSwitch(1, R.string.story1_112_evi);
        if (dalee1 == 113)
            dialogueSwitch(1, R.string.story1_113_evi);
        if (dalee1 == 114) {
            // Same overlay clearing as step 58, here before the scene change at 115.
            chernotaTxt.setText(R.string.empty);
            dialogueSwitch(1, R.string.story1_114_evi);
        }
        if (dalee1 == 115) {
            // Second scene change, school1 to tualet; it works as step 59 does.
            showAd = true;
            changeScene(R.drawable.school1, R.drawable.tualet, 0, R.string.tochki);
        }
        if (dalee1 == 116) {
            // Same return handling as step 60, for the step-115 scene change.
            if (!movingForward)
                dialogueSwitch(0, R.string.tochki);
            else {
                dalee1 -= 1;
                changeScene(R.drawable.school1, R.drawable.tualet, 0, R.string.tochki);
            }
        }
        if (dalee1 == 117)
            dialogueSwitch(0, R.string.story1_117_raskaz);
        if (dalee1 == 118)
            dialogueSwitch(0, R.string.story1_118_raskaz);
        if (dalee1 == 119)
            dialogueSwitch(0, R.string.story1_119_raskaz);
        if (dalee1 == 120)
            dialogueSwitch(4, R.string.story1_120_agata);
        if (dalee1 == 121)
            dialogueSwitch(4, R.string.story1_121_agata);
        if (dalee1 == 122)
            dialogueSwitch(4, R.string.story1_122_agata);
        if (dalee1 == 123)
            dialogueSwitch(6, R.string.story1_123_devushka1);
        if (dalee1 == 124)
            dialogueSwitch(4, R.string.story1_124_agata);
        if (dalee1 == 125)
            dialogueSwitch(4, R.string.story1_125_agata);
        if (dalee1 == 126)
            dialogueSwitch(4, R.string.story1_126_agata);
        if (dalee1 == 127)
            dialogueSwitch(4, R.string.story1_127_agata);
        if (dalee1 == 128)
            dialogueSwitch(6, R.string.story1_128_devushka1);
        if (dalee1 == 129)
            dialogueSwitch(4, R.string.story1_129_agata);
        if (dalee1 == 130)
            dialogueSwitch(6, R.string.story1_130_devushka1);
        if (dalee1 == 131)
            dialogueSwitch(4, R.string.story1_131_agata);
        if (dalee1 == 132)
            dialogueSwitch(6, R.string.story1_132_devushka1);
        if (dalee1 == 133)
            dialogueSwitch(4, R.string.story1_133_agata);
        if (dalee1 == 134)
            dialogueSwitch(6, R.string.story1_134_devushka1);
        if (dalee1 == 135)
            dialogueSwitch(4, R.string.story1_135_agata);
        if (dalee1 == 136)
            dialogueSwitch(4, R.string.story1_136_agata);
        if (dalee1 == 137)
            dialogueSwitch(4, R.string.story1_137_agata);
        if (dalee1 == 138)
            dialogueSwitch(6, R.string.story1_138_devushka1);
        if (dalee1 == 139)
            dialogueSwitch(0, R.string.story1_139_raskaz);
        if (dalee1 == 140)
            dialogueSwitch(4, R.string.story1_140_agata);
        if (dalee1 == 141)
            dialogueSwitch(4, R.string.story1_141_agata);
        if (dalee1 == 142)
            dialogueSwitch(4, R.string.story1_142_agata);
        if (dalee1 == 143)
            dialogueSwitch(1, R.string.story1_143_evi);
        if (dalee1 == 144)
            dialogueSwitch(4, R.string.story1_144_agata);
        if (dalee1 == 145)
            dialogueSwitch(0, R.string.story1_145_raskaz);
        if (dalee1 == 146)
            dialogueSwitch(4, R.string.story1_146_agata);
        if (dalee1 == 147)
            dialogueSwitch(4, R.string.story1_147_agata);
        if (dalee1 == 148)
            dialogueSwitch(4, R.string.story1_148_agata);
        if (dalee1 == 149)
            dialogueSwitch(4, R.string.story1_149_agata);
        if (dalee1 == 150)
            dialogueSwitch(4, R.string.story1_150_agata);
        if (dalee1 == 151)
            dialogueSwitch(1, R.string.story1_151_evi);
        if (dalee1 == 152)
            dialogueSwitch(0, R.string.story1_152_raskaz);
        if (dalee1 == 153)
            dialogueSwitch(0, R.string.story1_153_raskaz);
        if (dalee1 == 154)
            dialogueSwitch(4, R.string.story1_154_agata);
        if (dalee1 == 155)
            dialogueSwitch(0, R.string.story1_155_raskaz);
        if (dalee1 == 156)
            dialogueSwitch(1, R.string.story1_156_evi);
        if (dalee1 == 157)
            dialogueSwitch(4, R.string.story1_157_agata);
        if (dalee1 == 158)
            dialogueSwitch(4, R.string.story1_158_agata);
        if (dalee1 == 159)
            dialogueSwitch(6, R.string.story1_159_devushka1);
        if (dalee1 == 160)
            dialogueSwitch(6, R.string.story1_160_devushka1);
        if (dalee1 == 161)
            dialogueSwitch(6, R.string.story1_161_devushka1);
        if (dalee1 == 162)
            dialogueSwitch(4, R.string.story1_162_agata);
        if (dalee1 == 163)
            dialogueSwitch(0, R.string.story1_163_raskaz);
        if (dalee1 == 164)
            dialogueSwitch(0, R.string.story1_164_raskaz);
        if (dalee1 == 165)
            chernotaTxtChange(R.string.story1_165_black);
        if (dalee1 == 166)
            chernotaTxtChange(R.string.story1_166_black);
        if (dalee1 == 167)
            chernotaTxtChange(R.string.story1_167_black);
        if (dalee1 == 168)
            dialogueSwitch(0, R.string.story1_168_raskaz);
        if (dalee1 == 169)
            dialogueSwitch(0, R.string.story1_169_raskaz);
        if (dalee1 == 170)
            dialogueSwitch(0, R.string.story1_170_raskaz);
        if (dalee1 == 171) {
            dialogueSwitch(2, R.string.story1_171_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 172)
            dialogueSwitch(6, R.string.story1_172_devushka1);
        if (dalee1 == 173) {
            // From here on sprite 4 draws agata_pobitaya; no other step in this class changes
            // sprite 4's image.
            characters[4].setImageResource(R.drawable.agata_pobitaya);
            dialogueSwitch(4, R.string.story1_173_agata);
        }
        if (dalee1 == 174)
            dialogueSwitch(4, R.string.story1_174_agata);
        if (dalee1 == 175)
            dialogueSwitch(4, R.string.story1_175_agata);
        if (dalee1 == 176) {
            dialogueSwitch(2, R.string.story1_176_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 177)
            dialogueSwitch(0, R.string.story1_177_raskaz);
        if (dalee1 == 178) {
            dialogueSwitch(2, R.string.story1_178_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 179)
            dialogueSwitch(4, R.string.story1_179_agata);
        if (dalee1 == 180)
            dialogueSwitch(0, R.string.story1_180_raskaz);
        if (dalee1 == 181) {
            dialogueSwitch(2, R.string.story1_181_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 182) {
            dialogueSwitch(2, R.string.story1_182_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 183) {
            dialogueSwitch(2, R.string.story1_183_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 184) {
            dialogueSwitch(2, R.string.story1_184_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 185)
            dialogueSwitch(0, R.string.story1_185_raskaz);
        if (dalee1 == 186)
            dialogueSwitch(4, R.string.story1_186_agata);
        if (dalee1 == 187)
            dialogueSwitch(4, R.string.story1_187_agata);
        if (dalee1 == 188)
            dialogueSwitch(0, R.string.story1_188_raskaz);
        if (dalee1 == 189)
            dialogueSwitch(4, R.string.story1_189_agata);
        if (dalee1 == 190)
            dialogueSwitch(4, R.string.story1_190_agata);
        if (dalee1 == 191) {
            dialogueSwitch(2, R.string.story1_191_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 192) {
            dialogueSwitch(2, R.string.story1_192_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 193)
            dialogueSwitch(6, R.string.story1_193_devushka1);
        if (dalee1 == 194)
            dialogueSwitch(6, R.string.story1_194_devushka1);
        if (dalee1 == 195) {
            dialogueSwitch(2, R.string.story1_195_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 196)
            dialogueSwitch(0, R.string.story1_196_raskaz);
        if (dalee1 == 197)
            dialogueSwitch(4, R.string.story1_197_agata);
        if (dalee1 == 198) {
            dialogueSwitch(2, R.string.story1_198_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 199)
            dialogueSwitch(0, R.string.story1_199_raskaz);
        if (dalee1 == 200) {
            dialogueSwitch(2, R.string.story1_200_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 201)
            dialogueSwitch(0, R.string.story1_201_raskaz);
        if (dalee1 == 202) {
            dialogueSwitch(2, R.string.story1_202_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 203)
            dialogueSwitch(1, R.string.story1_203_evelina);
        if (dalee1 == 204)
            dialogueSwitch(0, R.string.story1_204_raskaz);
        if (dalee1 == 205) {
            dialogueSwitch(2, R.string.story1_205_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 206)
            dialogueSwitch(1, R.string.story1_206_evelina);
        if (dalee1 == 207)
            dialogueSwitch(1, R.string.story1_207_evelina);
        if (dalee1 == 208) {
            dialogueSwitch(2, R.string.story1_208_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 209) {
            dialogueSwitch(2, R.string.story1_209_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 210)
            dialogueSwitch(0, R.string.story1_210_raskaz);
        if (dalee1 == 211)
            dialogueSwitch(0, R.string.story1_211_raskaz);
        if (dalee1 == 212)
            dialogueSwitch(1, R.string.story1_212_evelina);
        if (dalee1 == 213)
            dialogueSwitch(1, R.string.story1_213_evelina);
        if (dalee1 == 214)
            dialogueSwitch(1, R.string.story1_214_evelina);
        if (dalee1 == 215)
            dialogueSwitch(1, R.string.story1_215_evelina);
        if (dalee1 == 216)
            dialogueSwitch(0, R.string.story1_216_raskaz);
        if (dalee1 == 217) {
            dialogueSwitch(2, R.string.story1_217_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 218)
            dialogueSwitch(1, R.string.story1_218_evelina);
        if (dalee1 == 219)
            dialogueSwitch(1, R.string.story1_219_evelina);
        if (dalee1 == 220)
            dialogueSwitch(1, R.string.story1_220_evelina);
        if (dalee1 == 221)
            dialogueSwitch(1, R.string.story1_221_evelina);
        if (dalee1 == 222) {
            dialogueSwitch(2, R.string.story1_222_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 223)
            dialogueSwitch(1, R.string.story1_223_evelina);
        if (dalee1 == 224)
            dialogueSwitch(1, R.string.story1_224_evelina);
        if (dalee1 == 225)
            dialogueSwitch(1, R.string.story1_225_evelina);
        if (dalee1 == 226) {
            dialogueSwitch(2, R.string.story1_226_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 227) {
            dialogueSwitch(2, R.string.story1_227_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 228) {
            dialogueSwitch(2, R.string.story1_228_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 229) {
            dialogueSwitch(2, R.string.story1_229_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 230) {
            dialogueSwitch(2, R.string.story1_230_rayan);
            imya.setText(characterNames[0]);
        }
        if (dalee1 == 231)
            dialogueSwitch(1, R.string.story1_231_evelina);
        if (dalee1 == 232)
            dialogueSwitch(1, R.string.story1_232_evelina);
        if (dalee1 == 233)
            dialogueSwitch(2, R.string.story1_233_rayan);
        if (dalee1 == 234)
            dialogueSwitch(1, R.string.story1_234_evelina);
        if (dalee1 == 235)
            dialogueSwitch(1, R.string.story1_235_evelina);
        if (dalee1 == 236)
            dialogueSwitch(2, R.string.story1_236_rayan);
        if (dalee1 == 237)
            dialogueSwitch(2, R.string.story1_237_rayan);
        if (dalee1 == 238)
            dialogueSwitch(1, R.string.story1_238_evelina);
        if (dalee1 == 239)
            dialogueSwitch(1, R.string.story1_239_evelina);
        if (dalee1 == 240)
            dialogueSwitch(2, R.string.story1_240_rayan);
        if (dalee1 == 241)
            dialogueSwitch(2, R.string.story1_241_rayan);
        if (dalee1 == 242)
            dialogueSwitch(2, R.string.story1_242_rayan);
        if (dalee1 == 243)
            dialogueSwitch(2, R.string.story1_243_rayan);
        if (dalee1 == 244) {
            // Clears the overlay before step 245's scene change, as at step 58.
            chernotaTxt.setText(R.string.empty);
            dialogueSwitch(1, R.string.story1_244_evelina);
        }
        if (dalee1 == 245) {
            // Third scene change, tualet back to school1, built like step 59.
            showAd = true;
            changeScene(R.drawable.tualet, R.drawable.school1, 0, R.string.tochki);
        }
        if (dalee1 == 246) {
            // Same return handling as step 60, for the step-245 scene change.
            if (!movingForward)
                dialogueSwitch(0, R.string.tochki);
            else {
                dalee1 -= 1;
                changeScene(R.drawable.tualet, R.drawable.school1, 0, R.string.tochki);
            }
        }
        if (dalee1 == 247)
            dialogueSwitch(0, R.string.story1_247_raskaz);
        if (dalee1 == 248)
            dialogueSwitch(0, R.string.story1_248_raskaz);
        if (dalee1 == 249)
            dialogueSwitch(0, R.string.story1_249_raskaz);
        if (dalee1 == 250)
            dialogueSwitch(4, R.string.story1_250_agata);
        if (dalee1 == 251)
            dialogueSwitch(4, R.string.story1_251_agata);
        if (dalee1 == 252)
            dialogueSwitch(4, R.string.story1_252_agata);
        if (dalee1 == 253)
            dialogueSwitch(4, R.string.story1_253_agata);
        if (dalee1 == 254)
            dialogueSwitch(5, R.string.story1_254_zak);
        if (dalee1 == 255)
            dialogueSwitch(0, R.string.story1_255_raskaz);
        if (dalee1 == 256)
            dialogueSwitch(5, R.string.story1_256_zak);
        if (dalee1 == 257)
            dialogueSwitch(2, R.string.story1_257_rayan);
        if (dalee1 == 258)
            dialogueSwitch(5, R.string.story1_258_zak);
        if (dalee1 == 259)
            dialogueSwitch(4, R.string.story1_259_agata);
        if (dalee1 == 260)
            dialogueSwitch(2, R.string.story1_260_rayan);
        if (dalee1 == 261)
            dialogueSwitch(0, R.string.story1_261_raskaz);
        if (dalee1 == 262)
            dialogueSwitch(6, R.string.story1_262_devushka1);
        if (dalee1 == 263)
            dialogueSwitch(7, R.string.story1_263_paren1);
        if (dalee1 == 264)
            dialogueSwitch(6, R.string.story1_264_devushka1);
        if (dalee1 == 265)
            dialogueSwitch(6, R.string.story1_265_devushka1);
        if (dalee1 == 266)
            dialogueSwitch(7, R.string.story1_266_paren1);
        if (dalee1 == 267)
            dialogueSwitch(6, R.string.story1_267_devushka1);
        if (dalee1 == 268)
            dialogueSwitch(7, R.string.story1_268_paren1);
        if (dalee1 == 269)
            dialogueSwitch(0, R.string.story1_269_raskaz);
        if (dalee1 == 270)
            dialogueSwitch(2, R.string.story1_270_rayan);
        if (dalee1 == 271)
            dialogueSwitch(2, R.string.story1_271_rayan);
        if (dalee1 == 272)
            dialogueSwitch(2, R.string.story1_272_rayan);
        if (dalee1 == 273)
            dialogueSwitch(4, R.string.story1_273_agata);
        if (dalee1 == 274)
            dialogueSwitch(4, R.string.story1_274_agata);
        if (dalee1 == 275)
            dialogueSwitch(5, R.string.story1_275_zak);
        if (dalee1 == 276)
            dialogueSwitch(2, R.string.story1_276_rayan);
        if (dalee1 == 277)
            dialogueSwitch(1, R.string.story1_277_evelina);
        if (dalee1 == 278)
            dialogueSwitch(0, R.string.story1_278_raskaz);
        if (dalee1 == 279)
            dialogueSwitch(0, R.string.story1_279_raskaz);
        if (dalee1 == 280)
            dialogueSwitch(0, R.string.story1_280_raskaz);
        if (dalee1 == 281)
            dialogueSwitch(0, R.string.story1_281_raskaz);
        if (dalee1 == 282)
            dialogueSwitch(7, R.string.story1_282_paren1);
        if (dalee1 == 283)
            dialogueSwitch(0, R.string.story1_283_raskaz);
        if (dalee1 == 284)
            dialogueSwitch(0, R.string.story1_284_raskaz);
        if (dalee1 == 285)
            dialogueSwitch(1, R.string.story1_285_evelina);
        if (dalee1 == 286)
            dialogueSwitch(1, R.string.story1_286_evelina);
        if (dalee1 == 287)
            dialogueSwitch(2, R.string.story1_287_rayan);
        if (dalee1 == 288)
            dialogueSwitch(2, R.string.story1_288_rayan);
        if (dalee1 == 289)
            dialogueSwitch(0, R.string.story1_289_raskaz);
        if (dalee1 == 290)
            dialogueSwitch(0, R.string.story1_290_raskaz);
        if (dalee1 == 291)
            dialogueSwitch(4, R.string.story1_291_agata);
        if (dalee1 == 292)
            dialogueSwitch(0, R.string.story1_292_raskaz);
        if (dalee1 == 293)
            dialogueSwitch(0, R.string.story1_293_raskaz);
        if (dalee1 == 294)
            dialogueSwitch(7, R.string.story1_294_paren1);
        if (dalee1 == 295)
            dialogueSwitch(6, R.string.story1_295_devushka1);
        if (dalee1 == 296)
            dialogueSwitch(7, R.string.story1_296_paren1);
        if (dalee1 == 297)
            dialogueSwitch(7, R.string.story1_297_paren1);
        if (dalee1 == 298)
            dialogueSwitch(7, R.string.story1_298_paren1);
        if (dalee1 == 299) {
            // Reached by a back tap, this restores evi_slezy, because step 309 switches sprite 1
            // to evi_obich.
            if (!movingForward)
                characters[1].setImageResource(R.drawable.evi_slezy);
            dialogueSwitch(7, R.string.story1_299_paren1);
        }
        if (dalee1 == 300)
            dialogueSwitch(7, R.string.story1_300_paren1);
        if (dalee1 == 301)
            dialogueSwitch(7, R.string.story1_301_paren1);
        if (dalee1 == 302)
            dialogueSwitch(7, R.string.story1_302_paren1);
        if (dalee1 == 303)
            dialogueSwitch(6, R.string.story1_303_devushka1);
        if (dalee1 == 304) {
            // Fourth scene change, school1 to street1. The overlay text is already empty from step
            // 244, since no caption is set in between.
            showAd = true;
            changeScene(R.drawable.school1, R.drawable.street1, 0, R.string.tochki);
        }
        if (dalee1 == 305) {
            // Same return handling as step 60, for the step-304 scene change.
            if (!movingForward)
                dialogueSwitch(0, R.string.tochki);
            else {
                dalee1 -= 1;
                changeScene(R.drawable.school1, R.drawable.street1, 0, R.string.tochki);
            }
        }
        if (dalee1 == 306)
            dialogueSwitch(0, R.string.story1_306_raskaz);
        if (dalee1 == 307)
            dialogueSwitch(0, R.string.story1_307_raskaz);
        if (dalee1 == 308)
            dialogueSwitch(0, R.string.story1_308_raskaz);
        if (dalee1 == 309) {
            // Puts sprite 1 back to evi_obich for the rest of the chapter; backing up as far as
            // step 299 swaps it again.
            characters[1].setImageResource(R.drawable.evi_obich);
            dialogueSwitch(1, R.string.story1_309_evelina);
        }
        if (dalee1 == 310)
            dialogueSwitch(0, R.string.story1_310_raskaz);
        if (dalee1 == 311)
            dialogueSwitch(1, R.string.story1_311_evelina);
        if (dalee1 == 312)
            dialogueSwitch(0, R.string.story1_312_raskaz);
        if (dalee1 == 313)
            dialogueSwitch(2, R.string.story1_313_rayan);
        if (dalee1 == 314)
            dialogueSwitch(1, R.string.story1_314_evelina);
        if (dalee1 == 315)
            dialogueSwitch(2, R.string.story1_315_rayan);
        if (dalee1 == 316)
            dialogueSwitch(1, R.string.story1_316_evelina);
        if (dalee1 == 317)
            dialogueSwitch(2, R.string.story1_317_rayan);
        if (dalee1 == 318)
            dialogueSwitch(1, R.string.story1_318_evelina);
        if (dalee1 == 319)
            dialogueSwitch(1, R.string.story1_319_evelina);
        if (dalee1 == 320)
            dialogueSwitch(1, R.string.story1_320_evelina);
        if (dalee1 == 321)
            dialogueSwitch(1, R.string.story1_321_evelina);
        if (dalee1 == 322)
            dialogueSwitch(1, R.string.story1_322_evelina);
        if (dalee1 == 323)
            dialogueSwitch(1, R.string.story1_323_evelina);
        if (dalee1 == 324)
            dialogueSwitch(1, R.string.story1_324_evelina);
        if (dalee1 == 325)
            dialogueSwitch(1, R.string.story1_325_evelina);
        if (dalee1 == 326)
            dialogueSwitch(2, R.string.story1_326_rayan);
        if (dalee1 == 327)
            dialogueSwitch(2, R.string.story1_327_rayan);
        if (dalee1 == 328)
            dialogueSwitch(1, R.string.story1_328_evelina);
        if (dalee1 == 329)
            dialogueSwitch(1, R.string.story1_329_evelina);
        if (dalee1 == 330)
            dialogueSwitch(1, R.string.story1_330_evelina);
        if (dalee1 == 331)
            dialogueSwitch(2, R.string.story1_331_rayan);
        if (dalee1 == 332)
            dialogueSwitch(2, R.string.story1_332_rayan);
        if (dalee1 == 333)
            dialogueSwitch(1, R.string.story1_333_evelina);
        if (dalee1 == 334)
            dialogueSwitch(1, R.string.story1_334_evelina);
        if (dalee1 == 335)
            dialogueSwitch(1, R.string.story1_335_evelina);
        if (dalee1 == 336)
            dialogueSwitch(1, R.string.story1_336_evelina);
        if (dalee1 == 337)
            dialogueSwitch(1, R.string.story1_337_evelina);
        if (dalee1 == 338)
            dialogueSwitch(2, R.string.story1_338_rayan);
        if (dalee1 == 339)
            dialogueSwitch(2, R.string.story1_339_rayan);
        if (dalee1 == 340)
            dialogueSwitch(0, R.string.story1_340_raskaz);
        if (dalee1 == 341)
            dialogueSwitch(2, R.string.story1_341_rayan);
        if (dalee1 == 342)
            dialogueSwitch(2, R.string.story1_342_rayan);
        if (dalee1 == 343)
            dialogueSwitch(2, R.string.story1_343_rayan);
        if (dalee1 == 344)
            dialogueSwitch(2, R.string.story1_344_rayan);
        if (dalee1 == 345)
            dialogueSwitch(1, R.string.story1_345_evelina);
        if (dalee1 == 346)
            dialogueSwitch(2, R.string.story1_346_rayan);
        if (dalee1 == 347)
            dialogueSwitch(2, R.string.story1_347_rayan);

        if (dalee1 == 349) {
            // Final step: saves progress, then konecGlavi closes the chapter and shuts every tap.
            // lvlCompleted is raised to 1 but never lowered, so a stored 2 or higher stays.
            if (lvlCompleted <= 1) {
                lvlCompleted = 1;
                editor.putInt("lvlCompleted", 1);
                editor.apply();
            }
            // Only the first finished run stores an answer. Example: a first run that picked
            // answer 2 stores 2, and a later run that picks 1 leaves the 2 in place because
            // popitkaOtvetit is no longer 0.
            if (popitkaOtvetit == 0) {
                popitkaOtvetit = vibor1;
                editor.putInt("popitkaOtvetit", popitkaOtvetit);
                editor.apply();
            }
            konecGlavi(R.string.story1_konec);
        }
    }

    /**
     * Shows one speaker. The name label is set first, so an index outside 0 to 7 throws before
     * anything else changes. Each sprite then fades over 400 ms, to full opacity if its index
     * equals character and to zero otherwise, and the dialogue text is swapped at once.
     */
    private void dialogueSwitch(int character, int reference) {

        imya.setText(characterNames[character]);

        for (int i = 0; i < characters.length; i++) {
            if (i != character) {
                characters[i].animate().alpha(0.0f).setDuration(400);
            } else {
                characters[character].animate().alpha(1.0f).setDuration(400);
            }
        }

        razgovor.setText(reference);

        // The caption overlay fades out over 1000 ms only if a caption put it up and it is not
        // already fully transparent; the flag is cleared first so that later dialogue steps skip
        // this fade.
        if (chernotaTxt.getAlpha() != 0 && chernotaOn == true) {
            chernotaOn = false;
            chernotaTxt.animate().alpha(0.0f).setDuration(1000);
        }

    }

    /**
     * Puts a caption on the black overlay. The text changes at once, and a 1000 ms fade-in starts
     * unless the overlay is already fully opaque, so consecutive caption steps such as 99 to 101
     * only change the text. getAlpha reports the current alpha, not the target, so a fade still
     * running starts again toward 1.
     */
    private void chernotaTxtChange(int story) {
        chernotaOn = true;
        if (chernotaTxt.getAlpha() != 1)
            chernotaTxt.animate().alpha(1.0f).setDuration(1000);
        chernotaTxt.setText(story);
    }

    /**
     * Opens the two-answer choice. Sprites fade as in dialogueSwitch, the name and dialogue text
     * fade out over 500 ms, and the buttons fade in with the given texts. Forward and ordinary
     * back taps are shut, and viborBackAllowed is set, the one flag that still lets a back tap
     * through. The buttons stay unclickable; arming them is left to the step-91 timer.
     */
    public void otklEkran(int character, int vibor1text, int vibor2text) {

        for (int i = 0; i < characters.length; i++) {
            if (i != character) {
                characters[i].animate().alpha(0.0f).setDuration(400);
            } else {
                characters[character].animate().alpha(1.0f).setDuration(400);
            }
        }
        backAllowed = false;
        viborBackAllowed = true;
        imya.setText(characterNames[character]);
        razgovor.animate().alpha(0.0f).setDuration(500);
        imya.animate().alpha(0.0f).setDuration(500);
        clickable = false;
        otvet1.setText(vibor1text);
        otvet2.setText(vibor2text);
        otvet1.animate().alpha(1.0f).setDuration(500);
        otvet2.animate().alpha(1.0f).setDuration(500);
    }

    /**
     * Closes the choice and reopens forward taps. Going forward it leaves backAllowed as it is
     * (false since otklEkran), so the step after the choice cannot be left backward. Going back it
     * leaves backAllowed true only when the choice was still open. Example: back from the open
     * choice gives true, and back from 93 into 92 gives false.
     */
    public void vklEkran() {
        if (movingForward)
            viborBackAllowed = false;
        else {
            backAllowed = true;
            if (!viborBackAllowed)
                backAllowed = false;
            viborBackAllowed = false;
        }
        otvet1.animate().alpha(0.0f).setDuration(500);
        otvet2.animate().alpha(0.0f).setDuration(500);
        // The buttons become unclickable again, but their listeners stay attached until the next
        // step-91 task replaces them.
        otvet1.setClickable(false);
        otvet2.setClickable(false);
        razgovor.animate().alpha(1.0f).setDuration(500);
        imya.animate().alpha(1.0f).setDuration(500);
        clickable = true;
    }

    /**
     * Runs a scene change as a timeline. At 0 ms the black overlay starts a 1000 ms fade-in and
     * taps are blocked. At 1000 ms, under full black, the background is swapped, the step advances
     * and any armed ad is shown. At 1500 ms the overlay fades out and taps are allowed again.
     * scene1 is the background of the previous scene, used when stepping back. scene2 is the
     * next scene, used when moving forward.
     */
    private void changeScene(final int scene1, int scene2, final int character, final int reference) {

        // Picked at call time from the current direction; the 1000 ms task reads movingForward
        // again to decide whether dalee1 advances.
        int scene = movingForward ? scene2 : scene1;

        chernotaTxt.animate().alpha(1.0f).setDuration(1000);
        // Every tap is shut for the fade, including a back tap through viborBackAllowed, until the
        // 1500 ms task sets clickable again. Both tasks are timed from this call, not chained.
        clickable = false;
        viborBackAllowed = false;

        chernotaTimerShort.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Going forward, the fade ends on the step after the scene-change step, so
                        // 59 becomes 60. Going back, dalee1 keeps the scene-change step.
                        if (movingForward)
                            dalee1 += 1;
                        dialogueSwitch(character, reference);
                        background.setBackgroundResource(scene);
                        // Runs while the screen is fully black; show5secAd itself checks showAd
                        // and whether an ad has loaded.
                        if (adoffbuy != 1)
                            show5secAd();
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
                        chernotaTxt.animate().alpha(0.0f).setDuration(1000);
                        // Taps reopen 500 ms after the background swap, as the overlay starts its
                        // 1000 ms fade-out.
                        clickable = true;
                    }
                });
            }
        }, 1500);
    }

    //Если глава пройдена до конца
    private void konecGlavi(int txt) {
        // Every way of stepping is shut: clickable stops forward taps, backAllowed and
        // viborBackAllowed stop the back listener, and txtBack is also made unclickable. Leaving
        // through nazad still works.
        clickable = false;
        viborBackAllowed = false;
        backAllowed = false;
        txtBack.setClickable(false);
        textEndChapter.setText(txt);
        // The end layout is made visible before its 1000 ms fade to full opacity starts.
        chapterEndLayout.setVisibility(View.VISIBLE);
        chapterEndLayout.animate().alpha(1.0f).setDuration(1000);
    }

    /**
     * Reapplies the immersive flags each time the window regains focus, because they can be
     * cleared while another window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Hides the status and navigation bars and lays content out behind them; with the sticky
     * immersive flag, a swipe shows the bars only briefly and these flags are kept.
     */
    private void hideSystemUI() {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Shows an interstitial from the network that onCreate loaded. The Yandex ad is shown only if
     * a load has completed and showAd is armed, and showing it triggers onAdShown, which disarms
     * and reloads. When nothing has loaded, showAd stays armed.
     */
    private void show5secAd() {
        if (locale.getLanguage().equals("ru")) {
            if (yandexAdLoaded) {
                if (showAd)
                    mInterstitialAdYan.show();
            }
            // Logged on every Yandex-path call, whether an ad is shown or not.
            Log.d("TAG", "show5secAd: yandex");
        } else {
            if (showAd) {
                // With no Google ad at hand (still loading, failed, or already dismissed) nothing
                // is shown and showAd stays armed.
                if (mInterstitialAd != null) {
                    // The dismiss callback drops the shown ad and loads a new one, because a
                    // Google Mobile Ads interstitial can be shown once. It also disarms showAd, so
                    // the next scene change has to arm it again.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            mInterstitialAd = null;
                            if (adoffbuy != 1)
                                loadAd5sec();
                            showAd = false;
                        }
                    });

                    if (adoffbuy != 1)
                        mInterstitialAd.show(Story1.this);
                }
            }
        }
    }

    /**
     * Starts an asynchronous Google interstitial load; the result arrives only through the
     * callback, which stores the ad or null. After a failed load nothing in this class starts
     * another, and show5secAd then skips the Google ad.
     */
    private void loadAd5sec() {
        String adUnit = "ca-app-pub-0000000000000000/0000000000";
        InterstitialAd.load(this, adUnit, new com.google.android.gms.ads.AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                Log.d("TAG", "loadError");
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.d("TAG", "loaded");
            }
        });
    }

    /**
     * Opens Urovni and finishes this activity, so this screen is not kept under Urovni and
     * onDestroy cancels its timers.
     */
    private void nazad() {
        startActivity(new Intent(this, Urovni.class));
        finish();
    }

    /**
     * Builds a new Yandex interstitial on every call and starts its load; the listener reports its
     * state through yandexAdLoaded. onAdShown calls this method again, which replaces
     * mInterstitialAdYan with a new object and load.
     */
    private void loadYandexAd() {
        mInterstitialAdYan = new com.yandex.mobile.ads.interstitial.InterstitialAd(this);

        mInterstitialAdYan.setAdUnitId("R-M-0000000-0");

        mInterstitialAdYan.loadAd(adRequestYan);

        mInterstitialAdYan.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Set on the main path only through this callback, so show5secAd never calls show
                // on an ad still loading.
                yandexAdLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                // A failed load leaves the flag false, and nothing here retries until another call
                // to this method.
                yandexAdLoaded = false;
            }

            @Override
            public void onAdShown() {
                // Once shown, the ad is spent: the flags drop at once and a replacement load
                // starts, so a later scene change can show the new ad once it has loaded.
                yandexAdLoaded = false;
                showAd = false;
                loadYandexAd();
            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onReturnedToApplication() {

            }

            @Override
            public void onImpression(ImpressionData impressionData) {

            }
        });
    }

    /**
     * The system back key leaves the screen, like the on-screen exit buttons, instead of stepping
     * the story back.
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
        t.cancel();
        chernotaTimerLong.cancel();
        chernotaTimerShort.cancel();
        // Cancelling this timer also drops a step-91 arming task that has not run yet.
        otvetiClickable.cancel();
    }
}
