/*
 * Boots the app the way the launcher would, then walks through the splash, the first page and the
 * map screen, advancing the emulated main looper between steps so that delayed work runs. Every
 * stop goes through show(), which idles the looper, renders the window's decor view into a bitmap,
 * saves it, and prints the visible texts found by printTexts.
 */
package com.cymeza.worldgpslocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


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
 * The start, not a test: `mvn -q test -Dtest=AppStart`. Robolectric, the app's host here, taps
 * the launcher icon and goes on as a user does; each screen is written to target/screens as a PNG
 * and its text views are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The emulated device's clock reads the real date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent names whatever activity the manifest declares, so the run follows
        // the manifest and not a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show(splash, "1-splash");

        // Advances the emulated clock by two seconds, running everything posted with a delay up to
        // that point.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        show(splash, "2-first-page");

        splash.findViewById(R.id.btnStart).performClick();
        // A click only records the intent it starts and nothing opens it, so the next activity is
        // built here from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity map = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show(map, "3-map");
    }

    private static void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ", " + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Walks the view tree depth first; buttons count because they are TextViews, and hidden or
        // empty views are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
