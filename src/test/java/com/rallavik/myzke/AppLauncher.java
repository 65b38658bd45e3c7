/*
 * Runs one JUnit test as a program: main hands AppLauncher to JUnitCore and exits with 0 or 1 by
 * the result. The test starts the server and MainActivity, drives the main looper for a while,
 * then walks the visible view tree for texts and renders the decor view into a PNG; NATIVE
 * graphics mode makes the bitmap hold real pixels.
 */
package com.rallavik.myzke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here: the server stand-in on this machine, the app's HTTP pointed at it
 * through the proxy setting, then the real App and MainActivity. Prints the texts on screen once start-up has run and
 * writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        AppServer server = AppServer.startWithProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 rounds of 100 ms looper time and 50 ms real time: 10 s on the app's clock and about
        // 5 s for background threads.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("On screen:" + texts);
        // Sized from the decor view, which must have been laid out; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden views and their whole subtrees are skipped, so only what is shown is listed.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
