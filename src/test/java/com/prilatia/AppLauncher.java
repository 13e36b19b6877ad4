/*
 * Follows the chain of started activities one at a time. Each activity is built and set up, the
 * main looper idles three seconds, and the intent it started, if any, drives the next pass. The
 * final activity's decor view is then measured and laid out at a fixed size and drawn into a
 * bitmap of the same size.
 */
package com.prilatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prilatia.window.AppEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the application from the manifest, the launcher activity, each
 * activity it starts, the main looper run past the splash. Writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The intent's component names the class; asSubclass throws if that class is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Three seconds of looper time let delayed work, such as the splash's hand-off, post
            // its next start.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Null when the activity started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs fix the view at 480 by 800, matching the bitmap, so the drawing fills it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        System.out.println("top window: " + AppEngine.getInstance().getWindowManager().getCurrentWindow().getmWindowProxy().getClass().getName());
    }
}
