/*
 * Robolectric tests that drive the app's screens the way a user would and check where each step
 * leads, by reading the Intent each activity starts and then building the target activity from
 * that Intent. The helpers chain together: pick opens the drawer, settles it by pumping
 * computeScroll while the clock moves, fires a menu item and returns the next started Intent; open
 * checks that the Intent names the expected class and builds that activity; tap lays out a grid so
 * its rows exist and then clicks one. Each test starts from TestUtil.setUp with both storage
 * permissions granted.
 */
package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.bradavel.khmersongs.ui.activity.AlbumActivity;
import com.bradavel.khmersongs.ui.activity.DownloadedActivity;
import com.bradavel.khmersongs.ui.activity.GeneralSettingActivity;
import com.bradavel.khmersongs.ui.activity.ListAlbumActivity;
import com.bradavel.khmersongs.ui.activity.ListMusicInAlbumActivity;
import com.bradavel.khmersongs.ui.activity.MainActivity;
import com.bradavel.khmersongs.ui.activity.MusicListActivity;
import com.bradavel.khmersongs.ui.activity.PlaylistActivity;
import com.bradavel.khmersongs.ui.activity.ProductionActivity;
import com.bradavel.khmersongs.ui.activity.RadioActivity;
import com.bradavel.khmersongs.ui.activity.RequestSongActivity;
import com.bradavel.khmersongs.ui.activity.SingerActivity;
import com.bradavel.khmersongs.ui.activity.SplashScreenActivity;
import com.bradavel.khmersongs.ui.activity.VideoMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Navigation: the splash screen from a download notification, the drawer with every item, the
 * singer and production grids down to songs, the like-page and rate-app links, and back /
 * double-back exit.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        TestUtil.setUp();
        // MainActivity would otherwise ask for storage on every start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the drawer animation run: ViewDragHelper settles only from computeScroll. */
    private static void settle(DrawerLayout drawer) {
        // Sixty rounds of 16 ms move the clock about 960 ms in all, and each round first lets the
        // drag helper advance the drawer one step; a slide that takes longer than this would leave
        // the drawer between states when pick asserts on it.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            TestUtil.idleFor(16);
        }
    }

    /** Opens the drawer, picks the item through the NavigationView menu and lets it close. */
    private static Intent pick(Activity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // Confirms that settle really finished the opening before the item is picked.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the menu found the item and handled it,
        // so a missing or unhandled id fails here rather than later.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // getNextStartedActivity consumes the oldest start not yet read, so each started Intent is
        // seen at most once; it returns null when the item started nothing, as in the rate-app
        // case.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails early when the Intent targets another screen; an implicit Intent has no component,
        // so this helper only suits explicit starts.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void tap(RecyclerView grid, int position) {
        // RecyclerView creates view holders only during layout; measuring with unspecified specs
        // and then laying out at 1080 x 4000 px binds the visible rows, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void splashFromDownloadNotificationOpensDownloadsAndBackDuringSplashOpensNothing() {
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("DOWNLOAD_MANAGER", true);
        // The DOWNLOAD_MANAGER extra is what sends the splash on to DownloadedActivity, which open
        // then verifies after 1500 ms of idling.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, fromNotification).setup().get();
        TestUtil.idleFor(1500);
        open(DownloadedActivity.class, shadowOf(splash).getNextStartedActivity());

        Activity left = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Back is pressed before the same 1500 ms have passed; afterwards no start is queued, so
        // back during the splash cancels the handover.
        left.onBackPressed();
        TestUtil.idleFor(1500);
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // Top-level items replace the current screen once the drawer has closed.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These items replace the current screen: each pick must finish the screen it came from,
        // and the new screen must show its own item checked in the drawer. Home comes last, which
        // returns the loop to MainActivity.
        int[] items = {R.id.nav_album, R.id.nav_singer, R.id.nav_production, R.id.nav_radio,
                R.id.nav_video, R.id.nav_home};
        Class<?>[] screens = {ListAlbumActivity.class, SingerActivity.class, ProductionActivity.class,
                RadioActivity.class, VideoMainActivity.class, MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            Intent next = pick(screen, items[i]);
            assertNotNull(screens[i].getSimpleName(), next);
            assertTrue(screen.isFinishing());
            screen = open(screens[i].asSubclass(Activity.class), next);
            NavigationView nav = screen.findViewById(R.id.nav_view);
            assertEquals(items[i], nav.getCheckedItem().getItemId());
        }
        // The other screens open at once, on top of the current one.
        int[] others = {R.id.nav_playlist, R.id.nav_download, R.id.nav_request_song, R.id.nav_manage};
        Class<?>[] opened = {PlaylistActivity.class, DownloadedActivity.class, RequestSongActivity.class,
                GeneralSettingActivity.class};
        Activity last = null;
        for (int i = 0; i < others.length; i++) {
            Intent next = pick(screen, others[i]);
            // After pick has taken the one Intent, nothing else is queued, so each item starts
            // exactly one screen, and because the current screen is not finishing, these screens
            // open on top of it.
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(screen.isFinishing());
            last = open(opened[i].asSubclass(Activity.class), next);
        }
        // The last screen opened is identified by its title.
        assertEquals("Settings", last.getTitle().toString());
    }

    @Test
    public void singersGridSearchesAndOpensSingerSongs() {
        SingerActivity singers = Robolectric.buildActivity(SingerActivity.class).setup().get();
        RecyclerView grid = singers.findViewById(R.id.recycler_singer);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 12);

        SearchView search = (SearchView) shadowOf(singers).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        // Passing false only changes the query text without submitting it, so the grid narrows on
        // text change alone, from 12 rows down to 1.
        search.setQuery("mao", false);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        tap(grid, 0);

        Intent next = shadowOf(singers).getNextStartedActivity();
        // The matching singer's id travels to MusicListActivity as the string extra "Id".
        assertEquals("6", next.getStringExtra("Id"));
        MusicListActivity songs = open(MusicListActivity.class, next);
        ListView rows = songs.findViewById(R.id.music_list);
        TestUtil.idleUntil(() -> rows.getCount() == 8);
        // The up arrow goes back.
        shadowOf(songs).clickMenuItem(android.R.id.home);
        assertTrue(songs.isFinishing());
    }

    @Test
    public void productionsGridOpensAlbumsThenAlbumSongs() {
        ProductionActivity productions = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        RecyclerView grid = productions.findViewById(R.id.recycler_production);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 6);
        // Position 2 is the third production; its id "3" is checked in the started Intent.
        tap(grid, 2);

        Intent next = shadowOf(productions).getNextStartedActivity();
        assertEquals("3", next.getStringExtra("Id"));
        AlbumActivity albums = open(AlbumActivity.class, next);
        ListView albumRows = albums.findViewById(R.id.album_list);
        TestUtil.idleUntil(() -> albumRows.getAdapter() != null && albumRows.getCount() == 6);
        // The shadow's performItemClick calls the list's item-click listener for the first album,
        // as a tap would.
        shadowOf(albumRows).performItemClick(0);

        ListMusicInAlbumActivity songs = open(ListMusicInAlbumActivity.class,
                shadowOf(albums).getNextStartedActivity());
        ListView songRows = songs.findViewById(R.id.musicalbum_list);
        TestUtil.idleUntil(() -> songRows.getCount() > 0);
    }

    @Test
    public void pullToRefreshReloadsWithoutDuplicatesAndOfflineKeepsRows() {
        SingerActivity singers = Robolectric.buildActivity(SingerActivity.class).setup().get();
        RecyclerView grid = singers.findViewById(R.id.recycler_singer);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 12);

        // TestUtil.pull empties the grid at once, so the count is 0 right after it; the extra 500
        // ms after reaching 12 again checks that no late answer appends a second copy, which would
        // make it 24.
        TestUtil.pull(singers);
        assertEquals(0, grid.getAdapter().getItemCount());
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 12);
        TestUtil.idleFor(500);
        assertEquals(12, grid.getAdapter().getItemCount());

        // With no active network, a further pull shows the noInternet toast and leaves the 12 rows
        // in place.
        shadowOf(singers.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestUtil.pull(singers);
        assertEquals(singers.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    @Test
    public void likePageAndRateAppLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String page = main.getString(R.string.facebookpage_page_id);
        // Without a Facebook app the page opens on the web.
        assertEquals(Uri.parse("https://www.facebook.com/pages/" + page), pick(main, R.id.nav_likepage).getData());

        IntentFilter fbFilter = new IntentFilter(Intent.ACTION_VIEW);
        fbFilter.addCategory(Intent.CATEGORY_DEFAULT);
        fbFilter.addDataScheme("fb");
        ComponentName fbApp = new ComponentName("test.fb", "test.fb.UriHandler");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(fbApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(fbApp, fbFilter);
        assertEquals(Uri.parse("fb://page/" + page), pick(main, R.id.nav_likepage).getData());

        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()),
                pick(main, R.id.nav_rateapp).getData());
        // checkActivities(true) makes a start with no resolving activity throw, as on a device;
        // the market link has none here, so rate-app shows the toast, starts nothing and leaves
        // the activity open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(pick(main, R.id.nav_rateapp));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backClosesDrawerThenNeedsSecondPressWithinThreeSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening with animation off makes the drawer open at once; the first back only closes it,
        // so no exit toast appears.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());

        String exitText = main.getString(R.string.exit_app);
        // With the drawer closed, a back press shows the exit toast but does not finish the
        // activity.
        main.onBackPressed();
        assertEquals(exitText, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 3.1 s is past the three-second window, so the next back counts as a new first press and
        // only shows the toast again.
        TestUtil.idleFor(3100);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(exitText, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2 s is inside the window, so this back press finishes the activity.
        TestUtil.idleFor(2000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
