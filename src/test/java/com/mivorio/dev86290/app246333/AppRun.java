/*
 * Drives the launcher and the episode screen through Robolectric in one test method and writes a
 * PNG of each screen. Work that the launcher starts as services is handed by hand to a playlist
 * manager instance. The two service bindings of the episode screen are wired to freshly created
 * services before that activity is built. The order in run matters: drain the started services,
 * click, register the bindings, then build the episode screen.
 */
package com.mivorio.dev86290.app246333;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a user would: the launcher, then the episode screen of the
 * track tapped, saving a screenshot of each in target/screenshots. Run with the README's start
 * command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so its list is filled and
        // visible before the first screenshot.
        Podcast4000 launcher = Robolectric.buildActivity(Podcast4000.class).setup().get();
        // Android runs the services the app starts; the playlist manager's work is handed to it here.
        Podcast4000_PlaylistManager manager = Robolectric.buildService(Podcast4000_PlaylistManager.class).create().get();
        Intent started;
        // Robolectric records startService calls instead of running them, so each intent is popped
        // and passed to onHandleIntent, and then the main looper is idled to apply anything posted
        // back to the UI. The queue is read again after each one, so intents started during
        // handling are drained too.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            manager.onHandleIntent(started);
            shadowOf(getMainLooper()).idle();
        }
        screenshot(launcher, "1-launcher");

        // Clicks position 1 with id 1. The activity that the launcher starts in response is read
        // back here instead of being launched.
        launcher.getListView().performItemClick(null, 1, 1);
        Intent episode = shadowOf(launcher).getNextStartedActivity();
        // These must be registered before the episode activity is built, because its setup binds;
        // the intents built in bind must match the ones the screen binds with.
        bind("AudioCache.action.START", AudioCacheService.class);
        bind("audio.action.START", AudioService.class);
        Podcast4000_Episode screen = Robolectric.buildActivity(Podcast4000_Episode.class, episode).setup().get();
        shadowOf(getMainLooper()).idle();
        screenshot(screen, "2-episode");
    }

    private void bind(String action, Class<? extends android.app.Service> type) {
        Intent intent = new Intent("com.mivorio.dev86290.app246333." + action).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                Robolectric.buildService(type).create().get().onBind(intent));
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A Robolectric window has no real screen, so the decor view is measured and laid out at a
        // fixed 480 by 800. The bitmap has the same size, so the draw fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The result of mkdirs is ignored, which covers a directory that already exists. The
        // relative path resolves against the working directory of the run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}
