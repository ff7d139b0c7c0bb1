package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.bradavel.khmersongs.realm.RealmHelper;
import com.bradavel.khmersongs.services.server.BaseRequest;
import com.bradavel.khmersongs.services.server.BaseServiceRequest;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import musicserver.MusicServer;

/**
 * Test helpers: the stand-in music server, started once per Robolectric sandbox and pointed at
 * through the app's two server settings, a fresh start for every test, bounded waits that idle the
 * main looper while Volley and Glide answer on their own threads, and a list's scroll and a pull
 * to refresh as the user makes them.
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

    /**
     * For every test's @Before: the server, and RealmHelper's static instance dropped (statics
     * survive between tests in one sandbox) so the next getInstance reads the store again, as after
     * an app restart.
     */
    public static MusicServer setUp() {
        ReflectionHelpers.setStaticField(RealmHelper.class, "instance", null);
        // The app's Volley queues, also statics, are stopped and dropped as well: the previous test's
        // main looper may have been reset before a request's answer finished it, which would hold
        // back every later request to the same URL.
        stopQueue(BaseRequest.class, "mQueue");
        stopQueue(BaseServiceRequest.class, "mRequestQueue");
        return server();
    }

    private static void stopQueue(Class<?> owner, String field) {
        RequestQueue queue = ReflectionHelpers.getStaticField(owner, field);
        if (queue != null) {
            queue.stop();
            ReflectionHelpers.setStaticField(owner, field, null);
        }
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

    /** Lets millis of the main looper's clock pass, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The user scrolls the list to its last row and the fling stops there. A stopped fling reaches
     * the screen as SCROLL_STATE_IDLE on the OnScrollListener it set on the list. Robolectric's
     * window is not in touch mode, so ListView keeps a selected row and every relayout (a page
     * arriving, an image loading) snaps back to it, which makes smoothScrollToPosition land
     * anywhere; so the list is moved with setSelection, and the idle state is reported to the
     * list's own listener (AbsListView.mOnScrollListener) as the fling's end would report it.
     */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** What a pull on the screen's SwipeRefreshLayout (id swipeRefresh) does once the spinner is let go. */
    public static void pull(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }
}
