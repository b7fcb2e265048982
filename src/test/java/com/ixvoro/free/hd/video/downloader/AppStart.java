/*
 * Walks the app's chain of screens under Robolectric. It resolves the manifest's launcher activity
 * and builds each activity through its full start-up. It saves a PNG of each window, then polls
 * for up to seven seconds for the next started intent. The walk ends when a screen starts nothing
 * in that time.
 */
package com.ixvoro.free.hd.video.downloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host, as Android would on a device: the launcher activity
 * of the manifest, then each activity that the running one starts, with a PNG of each screen
 * under target/. Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        while (intent != null) {
            // The class comes from the intent's explicit component, which the launcher lookup or
            // the started intent supplies.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and becoming visible, so
            // its window has been laid out before the snapshot.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling runs work the activity posted to the main looper during start-up, so it shows
            // in the snapshot.
            ShadowLooper.idleMainLooper();
            System.out.println("screen: " + screen.getSimpleName());
            snapshot(activity, new File("target", screen.getSimpleName() + ".png"));
            // The splash screen waits five seconds on a timer of its own before it moves on.
            long end = System.currentTimeMillis() + 7000;
            while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        }
    }

    static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode draws real pixels. A window of zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  " + file);
    }
}
