package com.sollalin.evulgarisation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.andexert.library.RippleView;
import com.sollalin.evulgarisation.Utilities.UserFunctions;
import com.sollalin.evulgarisation.server.RestServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Helpers for the Robolectric tests (PAUSED looper mode, the default). */
final class TestUtil {
    private TestUtil() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static UserFunctions prefs() {
        return new UserFunctions(context());
    }

    /** The server replacement on a free loopback port, with the app's serverUrl setting on it. */
    static RestServer startServer() throws Exception {
        RestServer server = new RestServer(new File("stubs/server/data"), Files.createTempDirectory("photos").toFile(), 0);
        server.start();
        prefs().setPref("serverUrl", server.getBaseUrl());
        return server;
    }

    static void logIn() {
        prefs().setPref("userID", "7");
        prefs().setPref("name", "Awa Traoré");
        prefs().setPref("logedIn", true);
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleMain(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A tap on a view inside a RippleView: its click (which registers the ripple's listener), then
     * the ripple's animation drawn frame by frame, as Choreographer would, until onComplete fires.
     */
    static void tapRipple(View inner) {
        RippleView ripple = (RippleView) inner.getParent();
        inner.performClick();
        ripple.animateRipple(ripple.getWidth() / 2f, ripple.getHeight() / 2f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()), Bitmap.Config.ARGB_8888));
        int frames = ripple.getRippleDuration() / Math.max(1, ripple.getFrameRate()) + 2;
        for (int i = 0; i < frames; i++) {
            int save = canvas.save(); // RippleView.draw calls canvas.restore() when it completes
            ripple.draw(canvas);
            canvas.restoreToCount(save);
            idleMain(ripple.getFrameRate());
        }
        idleMain();
    }

    /** Waits (max 10 s) for a condition that other threads make true, idling the main looper. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idleMain();
            Thread.sleep(10);
        }
    }
}
