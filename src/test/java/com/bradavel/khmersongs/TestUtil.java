package com.bradavel.khmersongs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import musicserver.MusicServer;

/**
 * Test helpers: the stand-in music server, started once per Robolectric sandbox and pointed at
 * through the app's two server settings, and a bounded wait that idles the main looper while
 * Volley and Glide answer on their own threads.
 */
public final class TestUtil {
    private static MusicServer server;

    private TestUtil() {
    }

    public static synchronized MusicServer server() {
        if (server == null) {
            server = MusicServer.start(0);
            System.setProperty("khmersongs.server", server.getServerUrl());
            System.setProperty("khmersongs.youtube", server.getYoutubeHost());
        }
        return server;
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
