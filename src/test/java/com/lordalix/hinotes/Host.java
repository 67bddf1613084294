package com.lordalix.hinotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;

import shadows.ShadowMicrophone;
import shadows.VideoEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Android's part as a phone plays it, for the start and the tests: creates each activity that the
 * app starts (pausing and stopping the one below), destroys each that it finishes, delivers
 * results to the caller, runs the main looper in real time, and saves a screenshot of each screen
 * that it reaches. The last activity is never destroyed, because BaseActivity then exits the JVM.
 */
public class Host {

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
    }

    private final List<Entry> stack = new ArrayList<>();
    private final File screens;
    private int shots;
    private Intent outside;
    private Activity outsideCaller;
    private View lastShot;

    /** @param screens where screenshots go, or null for none */
    public Host(File screens) {
        // Each run is a new process for the app, but Robolectric keeps the app's static fields
        // from one test to the next: drop the live screens and the preferences of the last one.
        ActivityManager.getInstance().getActivities().clear();
        try {
            Field preferences = SPUtil.class.getDeclaredField("mSharedPreferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Android creates a bound service and hands its binder to the connection.
        System.setProperty("robolectric.bindRealServices", "true");
        // The phone's devices: its player knows the stand-in microphone's recordings, and its video
        // encoder is the stand-in one.
        ShadowMediaPlayer.setMediaInfoProvider(ShadowMicrophone::mediaInfo);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, VideoEncoder.config());
        this.screens = screens;
        if (screens != null) {
            screens.mkdirs();
        }
    }

    /** Starts the activity as the launcher does, and runs until it settles. */
    public Activity launch(Intent intent) {
        start(intent, null, -1);
        run(300);
        return top();
    }

    /** The launcher intent of the app, from its manifest. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper for this much real time, its clock keeping pace, doing the host's part
     * as things happen.
     */
    public void run(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (true) {
            step();
            if (System.nanoTime() >= end) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shoot();
    }

    /** Runs until the top activity is of the given class, or the time is up. */
    public Activity runUntil(Class<? extends Activity> cls, long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (!cls.isInstance(top()) && System.nanoTime() < end) {
            run(50);
        }
        return top();
    }

    private void step() {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next;
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                start(next.intent, top(), next.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(stack.get(i));
                    changed = true;
                }
            }
        }
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && caller != null) {
            camera(intent, caller, requestCode);
            return;
        }
        ComponentName component = intent.getComponent();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !pkg.equals(info.activityInfo.packageName)) {
                System.out.println("Host: no activity of the app for " + intent);
                outside = intent;
                outsideCaller = caller;
                return;
            }
            component = new ComponentName(pkg, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Host: outside the app: " + intent);
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        Entry entry = new Entry();
        entry.caller = caller;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent);
        stack.add(entry);
        entry.controller.setup();
        if (below != null) {
            below.controller.stop();
        }
        System.out.println("Host: started " + cls.getSimpleName());
    }

    /**
     * The phone's camera app: takes a photo (a drawn landscape) into the intent's EXTRA_OUTPUT and
     * answers RESULT_OK.
     */
    private void camera(Intent intent, Activity caller, int requestCode) {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(135, 190, 235));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(90, 160, 70));
        canvas.drawRect(0, 320, 640, 480, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(500, 110, 60, paint);
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = caller.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
        System.out.println("Host: the camera took a photo for " + caller.getClass().getSimpleName());
    }

    private void finish(Entry entry) {
        boolean wasTop = stack.get(stack.size() - 1) == entry;
        Activity activity = entry.controller.get();
        if (wasTop) {
            entry.controller.pause();
        }
        stack.remove(entry);
        if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isFinishing()) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(entry.caller).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop) {
            Entry now = stack.get(stack.size() - 1);
            now.controller.restart().resume();
            now.controller.topActivityResumed(true);
        }
        entry.controller.stop().destroy();
        System.out.println("Host: destroyed " + activity.getClass().getSimpleName());
    }

    /** Clicks the view with this id name on the top activity or the dialog or popup above it. */
    public void tap(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + top());
        }
        view.performClick();
        lastShot = null;
        run(300);
    }

    /**
     * Answers the last intent for a result that the app sent outside itself (a picker, the
     * camera), as the other app would.
     */
    public void answer(int resultCode, Intent data) {
        shadowOf(outsideCaller).receiveResult(outside, resultCode, data);
        run(300);
    }

    /** Types text into the text field with this id name, as a keyboard would. */
    public void type(String idName, String text) {
        ((android.widget.TextView) find(idName)).setText(text);
        lastShot = null;
        run(300);
    }

    /** The text of the app's last toast, or null. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.tv_custom_toast)).getText().toString();
    }

    public View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        for (Dialog dialog : showingDialogs()) {
            View view = dialog.getWindow().getDecorView().findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null) {
            return popup.getContentView().findViewById(id);
        }
        return top().findViewById(id);
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    public void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        run(ViewConfiguration.getLongPressTimeout() + 300);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        lastShot = null;
        run(100);
    }

    /** Swipes from right to left across the middle of the top activity, as a finger turns a page. */
    public void swipe() {
        View decor = top().getWindow().getDecorView();
        float y = decor.getHeight() / 2f;
        float from = decor.getWidth() * 0.8f;
        float to = decor.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, to, y, 0));
        lastShot = null;
        run(300);
    }

    private List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog shows over its own activity only, and goes with it.
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && (!(context instanceof Activity) || context == top())) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** Saves the screen when the top activity or the dialog over it has changed. */
    private void shoot() {
        if (screens == null || top() == null) {
            return;
        }
        List<Dialog> dialogs = showingDialogs();
        View face = dialogs.isEmpty() ? top().getWindow().getDecorView()
                : dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
        if (face == lastShot) {
            return;
        }
        lastShot = face;
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            View view = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            int x = (decor.getWidth() - view.getWidth()) / 2;
            int gravity = dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int y = gravity == Gravity.BOTTOM ? decor.getHeight() - view.getHeight()
                    : gravity == Gravity.TOP ? 0 : (decor.getHeight() - view.getHeight()) / 2;
            canvas.save();
            canvas.translate(x, y);
            view.draw(canvas);
            canvas.restore();
        }
        String name = String.format("%02d_%s%s.png", ++shots, top().getClass().getSimpleName(),
                dialogs.isEmpty() ? "" : "_" + dialogs.get(dialogs.size() - 1).getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(screens, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("Host: screen " + name);
    }
}
