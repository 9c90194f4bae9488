/*
 * Drives app activities under Robolectric for tests. start builds an activity from an intent
 * through create, start and resume, then idle drains the main looper; next and follow chain
 * screens by reading the intent an activity asked to launch. idle is the wait that runs after
 * every start, and it treats ConnectDialog's static dialog field as a sign that a request is still
 * in flight. texts and savePicture read what the screen shows, as strings and as a PNG.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wh.bdsd.xidada.util.ConnectDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android would: starts activities from intents, lets the
 * stand-in server answer and the main looper run, and reads what a screen shows.
 */
public class AppRun {

    /**
     * Lets background replies arrive and runs the main looper until nothing new comes for a while
     * (10 x 20 ms) and no request's progress dialog is up; 10 s at most.
     */
    public static void idle() {
        long end = System.currentTimeMillis() + 10000;
        // quiet counts consecutive 20 ms rounds in which nothing ran and no progress dialog was
        // showing; any activity resets it to 0, so the loop ends only after about 200 ms of quiet
        // or at the 10 s deadline.
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            // Checked before idling, so ran is true when tasks were waiting in this round.
            boolean ran = !ShadowLooper.getShadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ConnectDialog.dialog;
            quiet = ran || dialog != null && dialog.isShowing() ? 0 : quiet + 1;
            try {
                // The pause lets background threads post their replies to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once.
                return;
            }
        }
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component; its class is loaded by name, and a missing class
            // fails the test.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible in order.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The launcher activity, started as the launcher starts it. */
    public static Activity launch() {
        // The manifest must declare a launcher activity for this intent to exist.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent next(Activity from) {
        // Each call takes the recorded intent off the queue, so a second call returns the one
        // after it or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity the given one asked for. */
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = next(from);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /** The texts of every shown TextView (buttons and edit fields included), in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so none of the texts below it are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are visited depth-first in index order, which gives screen order in the layout
        // tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void savePicture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480x800 layout is forced, so every picture has the same size.
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Missing folders are created, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
