package game.wolf.depressionclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays a chapter as a person would: opens it from Urovni, taps the screen, waits for the
 * chapters' own timers in real time and answers each choice once its answers are armed.
 */
class Igrok {

    final Activity activity;
    /**
     * For a chapter: what drives its life as Android would, and the timer threads there were
     * before it.
     */
    ActivityController<? extends Activity> controller;
    Set<Thread> timersBefore;

    Igrok(Activity activity) {
        this.activity = activity;
    }

    /** Starts Urovni, presses the chapter's button and opens the chapter that it starts. */
    static Igrok otkrit(int button, Class<? extends Activity> chapter) {
        Activity urovni = Robolectric.buildActivity(Urovni.class).setup().get();
        new Igrok(urovni).tap(urovni.findViewById(button));
        Intent started = shadowOf(urovni).getNextStartedActivity();
        assertEquals(chapter.getName(), started.getComponent().getClassName());
        assertTrue(urovni.isFinishing());
        Set<Thread> timersBefore = timerThreads();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(chapter, started).setup();
        Igrok igrok = new Igrok(controller.get());
        igrok.controller = controller;
        igrok.timersBefore = timersBefore;
        igrok.pause(0);
        return igrok;
    }

    /** A tap on the screen, low, where the dialogue text lies under clickscreen. */
    void tapScreen() {
        View root = activity.getWindow().getDecorView();
        tapAt(root.getWidth() / 2f, root.getHeight() - 40);
    }

    /** A tap in the middle of the view, through the window, as a finger gives it. */
    void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapAt(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private void tapAt(float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass for the chapters' timers, and as much on the looper's clock. */
    void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Taps until the chapter reaches the step, waiting out each scene change and answering each
     * choice with the next of the answers (1 or 2).
     */
    void playTo(int step, int... answers) {
        int answered = 0;
        while (step() < step) {
            tapScreen();
            if (step() == step) {
                break;
            } else if (flag("viborBackAllowed")) {
                pause(1100);
                tap(view(answers[answered] == 1 ? R.id.otvet1 : R.id.otvet2));
                if (!flag("viborBackAllowed"))
                    answered++;
            } else if (!flag("clickable")) {
                pause(1600);
            }
        }
        assertEquals(step, step());
    }

    void assertEndPanel(String text) {
        assertEquals(View.VISIBLE, view(R.id.chapterEndLayout).getVisibility());
        assertEquals(text, text(R.id.textEndChapter));
    }

    /** How long the chapter last had the phone vibrate, in ms. */
    long vibrated() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /**
     * Asserts that the chapter started Urovni and is closing, and that once Android destroys it,
     * none of the timer threads that it started runs on.
     */
    void assertLeftForUrovni() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Urovni.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        Set<Thread> timers = timerThreads();
        timers.removeAll(timersBefore);
        for (Thread timer : timers) {
            try {
                timer.join(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertFalse(timer.getName(), timer.isAlive());
        }
    }

    /** The live threads of java.util.Timer, which names them Timer-N. */
    static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-"))
                threads.add(thread);
        return threads;
    }

    int step() {
        return (Integer) field("dalee1");
    }

    boolean flag(String name) {
        return (Boolean) field(name);
    }

    Object field(String name) {
        try {
            return activity.getClass().getDeclaredField(name).get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    <V extends View> V view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The drawable resource that the view's image, or its background, was made from. */
    int image(int id) {
        View view = view(id);
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Asserts that the speaker's name and the line show, and of the sprites only the speaker's. */
    void assertLine(String name, String line, int sprite, int... sprites) {
        assertEquals(name, text(R.id.imya));
        assertEquals(line, text(R.id.razgovor));
        for (int other : sprites)
            assertEquals(other == sprite ? 1f : 0f, view(other).getAlpha(), 0f);
    }

    static SharedPreferences save() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Save", Context.MODE_PRIVATE);
    }
}
