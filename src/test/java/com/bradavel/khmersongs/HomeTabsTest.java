package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.ui.activity.MainActivity;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Home screen: the eight song tabs of MainActivity (first page, paging on scroll, an empty
 * page ending it, pull to refresh, no connection, a failing service, a second stop or a refresh
 * while a page is on its way) and the two ad status checks.
 * <p>
 * Paging: see TestUtil.scrollToEnd. Pull to refresh is a drag of MotionEvents on the
 * SwipeRefreshLayout (see pullToRefresh and endSpinnerAnimation).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    // Per tab, in order: its list, its service and the rows of its first page.
    private static final int[] LISTS = {R.id.newsong_list, R.id.newsong_list, R.id.popularsong_list,
            R.id.popularsong_list, R.id.oldsong_list, R.id.remixsong_list, R.id.weddingsong_list, R.id.story_list};
    private static final String[] SERVICES = {"newmusic", "getkhmernewmusic", "requestedmusic",
            "getkhmermusicpopular", "getkhmeroldmusic", "getkhmerremixmusic", "getkhmerweddingmusic", "getkhmerlegend"};
    private static final int[] COUNTS = {25, 15, 10, 13, 11, 9, 8, 8};

    private ConnectivityManager mConnectivity;
    private NetworkInfo mOnline;

    @Before
    public void setUp() {
        TestUtil.setUp();
        mConnectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mOnline = mConnectivity.getActiveNetworkInfo();
    }

    @After
    public void restoreAdsStatus() {
        TestUtil.server().setAdsStatus("showhideads", 0);
        TestUtil.server().setAdsStatus("showhidesmartads", 0);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The pager's fragment at position. */
    private static Fragment fragment(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The view of the pager's fragment at position. */
    private static View page(MainActivity main, int position) {
        return fragment(main, position).getView();
    }

    /** A tap on the tab at position; the tab strip's row of tab views is the TabLayout's only child. */
    private static void selectTab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        TestUtil.idleFor(500);
    }

    /** Another stop of a fling at the list's end, with no idling before it (see TestUtil.scrollToEnd). */
    private static void stopAgainAtEnd(ListView list) {
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Set<String> titles(ListView list) {
        Set<String> titles = new HashSet<>();
        for (int row = 0; row < list.getCount(); row++) {
            titles.add(title(list, row));
        }
        return titles;
    }

    private static String title(ListView list, int row) {
        return ((MediaData) list.getItemAtPosition(row)).getTitle();
    }

    /** How often a tab has asked for a further page (each fragment logs it under "Load"). */
    private static int pageRequests() {
        return ShadowLog.getLogsForTag("Load").size();
    }

    /**
     * Robolectric runs view animations itself and never calls View.onAnimationEnd, which is where
     * the spinner view tells SwipeRefreshLayout that its animation is over (to call the
     * OnRefreshListener after a pull, or to reset the spinner after a refresh); so that call is made
     * here, on the spinner view, as the framework would.
     */
    private static void endSpinnerAnimation(SwipeRefreshLayout swipe) throws Exception {
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    private static void pullToRefresh(View page) throws Exception {
        pullToRefresh(page, R.id.newsong_list);
    }

    /** Back to the top of the list listId, then a finger drags it down by 400 px and lets go. */
    private static void pullToRefresh(View page, int listId) throws Exception {
        ((ListView) page.findViewById(listId)).setSelection(0);
        TestUtil.idleFor(100);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefresh);
        endSpinnerAnimation(swipe);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 450; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(swipe.isRefreshing());
        endSpinnerAnimation(swipe);
        // Offline the fragment stops the spinner at once; let its shrinking end too, or the
        // spinner's endless progress animation keeps pushing Robolectric's clock ahead.
        if (!swipe.isRefreshing()) {
            endSpinnerAnimation(swipe);
        }
    }

    private static CharSequence snackbarText(MainActivity main) {
        TextView text = main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null || !text.isShown() ? null : text.getText();
    }

    /** Waits for the no-connection snackbar without moving the clock past its 2.75 s. */
    private static void awaitSnackbar(MainActivity main) {
        TestUtil.idleUntil(() -> "No internet connection".equals(String.valueOf(snackbarText(main))));
    }

    /** Waits until both status checks have logged their answer's last status. */
    private static void awaitStatusChecks() {
        TestUtil.idleUntil(() -> ShadowLog.getLogsForTag("TAG").stream()
                .filter(log -> log.msg.startsWith("status:")).count() == 2);
    }

    @Test
    public void firstTabPagesOnScrollUntilAnEmptyPageAndRefreshStartsOver() throws Exception {
        MainActivity main = start();
        View page = page(main, 0);
        ListView list = page.findViewById(R.id.newsong_list);
        TestUtil.idleUntil(() -> list.getCount() == 25);
        assertTrue(title(list, 0).startsWith("Bright Night"));

        TestUtil.scrollToEnd(list);
        TestUtil.idleUntil(() -> list.getCount() == 32);
        assertEquals(1, pageRequests());
        assertTrue(title(list, 31).startsWith("Wild Night"));

        // The third page (offset 50) is empty: the list stays and the progress bar goes.
        TestUtil.scrollToEnd(list);
        assertEquals(2, pageRequests());
        TestUtil.idleUntil(() -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(32, list.getCount());

        // After the empty page, reaching the end again asks for nothing.
        TestUtil.scrollToEnd(list);
        assertEquals(2, pageRequests());

        pullToRefresh(page);
        TestUtil.idleUntil(() -> list.getCount() == 25);
        assertTrue(title(list, 0).startsWith("Bright Night"));
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipeRefresh)).isRefreshing());
        // A refreshed list pages again, from offset 25.
        TestUtil.scrollToEnd(list);
        TestUtil.idleUntil(() -> list.getCount() == 32);
        assertTrue(title(list, 25).startsWith("Golden Flower"));
        assertEquals(3, pageRequests());
    }

    @Test
    public void offlineStartShowsSnackbarAndNoConnectionImageUntilARefreshOnline() throws Exception {
        TestUtil.server().setAdsStatus("showhideads", 1);
        shadowOf(mConnectivity).setActiveNetworkInfo(null);
        MainActivity main = start();
        View page = page(main, 0);
        ListView list = page.findViewById(R.id.newsong_list);
        awaitSnackbar(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_no_connection).getVisibility());
        assertEquals(0, list.getCount());
        // The banner's status is 1, but offline it is neither requested nor shown.
        awaitStatusChecks();
        AdView banner = main.findViewById(R.id.ad_view);
        assertFalse(banner.isLoading());
        assertEquals(View.GONE, banner.getVisibility());
        TestUtil.idleFor(5000);

        shadowOf(mConnectivity).setActiveNetworkInfo(mOnline);
        pullToRefresh(page);
        TestUtil.idleUntil(() -> list.getCount() == 25);
        assertEquals(View.GONE, page.findViewById(R.id.img_no_connection).getVisibility());
        assertNull(snackbarText(main));

        // Offline again: the rows stay, the snackbar tells why, and the image stays hidden.
        shadowOf(mConnectivity).setActiveNetworkInfo(null);
        pullToRefresh(page);
        awaitSnackbar(main);
        assertEquals(25, list.getCount());
        assertEquals(View.GONE, page.findViewById(R.id.img_no_connection).getVisibility());
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void eachTabLoadsItsFirstRowsFromItsOwnService() {
        MainActivity main = start();
        String[] firstTitles = {"Bright Night", "Paper Memory", "Shining Mountain", "Endless Heart",
                "Old Golden Monsoon", "Hidden Mountain Remix", "Little Shadow Wedding Dance",
                "Legend of the Falling Harvest"};
        for (int i = 0; i < 8; i++) {
            selectTab(main, i);
            ListView list = page(main, i).findViewById(LISTS[i]);
            int expected = COUNTS[i];
            TestUtil.idleUntil(() -> list.getCount() == expected);
            assertTrue(title(list, 0), title(list, 0).startsWith(firstTitles[i]));
        }
    }

    @Test
    public void aFailingServiceEndsTheProgressBarAndTheSpinnerOnEachTab() throws Exception {
        for (String service : SERVICES) {
            TestUtil.server().setFailing(service, true);
        }
        try {
            MainActivity main = start();
            for (int i = 0; i < 8; i++) {
                selectTab(main, i);
                View page = page(main, i);
                View progress = page.findViewById(R.id.progressbar);
                SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefresh);
                TestUtil.idleUntil(() -> progress.getVisibility() == View.GONE);
                pullToRefresh(page, LISTS[i]);
                TestUtil.idleUntil(() -> !swipe.isRefreshing());
                assertEquals(View.GONE, progress.getVisibility());
                assertEquals(0, ((ListView) page.findViewById(LISTS[i])).getCount());
            }
        } finally {
            for (String service : SERVICES) {
                TestUtil.server().setFailing(service, false);
            }
        }
    }

    @Test
    public void twoStopsAtTheEndBeforeTheAnswerAskForOnePageOnEachTab() {
        MainActivity main = start();
        for (int i = 0; i < 8; i++) {
            selectTab(main, i);
            View page = page(main, i);
            ListView list = page.findViewById(LISTS[i]);
            int first = COUNTS[i];
            TestUtil.idleUntil(() -> list.getCount() == first);
            int requests = pageRequests();
            TestUtil.scrollToEnd(list);
            stopAgainAtEnd(list);
            assertEquals(SERVICES[i], requests + 1, pageRequests());
            TestUtil.idleUntil(() -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE);
            // Only the first tab has a second page (7 rows); the others answer offset 25 with none.
            assertEquals(i == 0 ? 32 : first, list.getCount());
            assertEquals(list.getCount(), titles(list).size());
        }
        assertEquals(50, (int) ReflectionHelpers.getField(fragment(main, 0), "offset"));
    }

    @Test
    public void aRefreshWhileAPageIsPendingEndsWithExactlyTheFirstPage() throws Exception {
        MainActivity main = start();
        View page = page(main, 0);
        ListView list = page.findViewById(R.id.newsong_list);
        TestUtil.idleUntil(() -> list.getCount() == 25);
        TestUtil.scrollToEnd(list);
        // The second page's answer reaches the main looper's queue, then the pull starts a refresh.
        Thread.sleep(500);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        TestUtil.idleUntil(() -> !swipe.isRefreshing());
        assertEquals(25, list.getCount());
        assertEquals(25, titles(list).size());
        assertTrue(title(list, 0).startsWith("Bright Night"));
        // Paging goes on from offset 25.
        TestUtil.scrollToEnd(list);
        TestUtil.idleUntil(() -> list.getCount() == 32);
        assertTrue(title(list, 25).startsWith("Golden Flower"));
    }

    @Test
    public void adsLoadOnlyWhenTheLastStatusIsOne() {
        TestUtil.server().setAdsStatus("showhideads", 0, 1);
        TestUtil.server().setAdsStatus("showhidesmartads", 0, 1);
        MainActivity main = start();
        awaitStatusChecks();
        AdView banner = main.findViewById(R.id.ad_view);
        assertTrue(banner.isLoading());
        assertTrue(main.mInterstitialAd.isLoading());
        // Hidden until the SDK reports a loaded ad to the banner's listener.
        assertEquals(View.GONE, banner.getVisibility());
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());

        TestUtil.server().setAdsStatus("showhideads", 1, 0);
        TestUtil.server().setAdsStatus("showhidesmartads", 1, 0);
        ShadowLog.reset();
        MainActivity other = start();
        awaitStatusChecks();
        AdView otherBanner = other.findViewById(R.id.ad_view);
        assertFalse(otherBanner.isLoading());
        assertEquals(View.GONE, otherBanner.getVisibility());
        assertNull(other.mInterstitialAd);
    }
}
