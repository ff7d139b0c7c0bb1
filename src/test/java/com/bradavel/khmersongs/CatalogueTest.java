/*
 * Drives the catalogue activities under Robolectric against the MusicServer from TestUtil.setUp,
 * checking screen state, the server's play counts and its recorded requests. Screens that need an
 * extra are opened through their own launch methods from a bare host activity, and the started
 * intent is then replayed into a new activity. Waits go through TestUtil's idle helpers while the
 * loads finish. Failure comes three ways: goOffline makes ConnectivityManager report no active
 * network, serverFailing routes all HTTP to a server with no handlers, and mServer.setFailing
 * makes named services fail.
 */
package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavel.khmersongs.model.AlbumModel;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.ProductionModel;
import com.bradavel.khmersongs.model.SingerModel;
import com.bradavel.khmersongs.services.client.RequestUpdateViewMusicBySongId;
import com.bradavel.khmersongs.ui.activity.AlbumActivity;
import com.bradavel.khmersongs.ui.activity.ListAlbumActivity;
import com.bradavel.khmersongs.ui.activity.ListMusicInAlbumActivity;
import com.bradavel.khmersongs.ui.activity.MusicListActivity;
import com.bradavel.khmersongs.ui.activity.RadioActivity;
import com.bradavel.khmersongs.ui.activity.RequestSongActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.List;
import java.util.Map;

import musicserver.MusicServer;

/**
 * The catalogue screens: the album grid (paging, refresh, filter, opening an album), a singer's
 * songs, a production's albums, the radio list and the request-a-song form.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private MusicServer mServer;

    @Before
    public void setUp() {
        // Fetched again before each test, which every test here relies on for its data.
        mServer = TestUtil.setUp();
    }

    private static void goOffline() {
        // Only the device's view of the network changes: code that asks ConnectivityManager for
        // the active network gets null, while the server keeps answering.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
    }

    private static void search(Activity activity, String text) {
        // The search box is the action view of R.id.action_search in the menu the activity built,
        // so this works only after setup.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        // Passing false changes the query without submitting it, so only the text-change filtering
        // runs; an empty text brings the full list back.
        search.setQuery(text, false);
    }

    /** The ids of the rows shown, comma separated. */
    private static String ids(ListView list) {
        // Example: rows with ids 13 and 73 give 13,73, and an empty list gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            ids.append(i == 0 ? "" : ",").append(((MediaData) list.getItemAtPosition(i)).getMusicId());
        }
        return ids.toString();
    }

    /** Sends every HTTP request of the app to a server that answers 404, until closed. */
    private static AutoCloseable serverFailing() throws IOException {
        // Port 0 lets the system pick a free loopback port, and no handler is ever created, so the
        // server has nothing to answer any path with.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.start();
        ProxySelector normal = ProxySelector.getDefault();
        // The default selector now names this server as the proxy for every URI, so HTTP clients
        // that consult it send requests here whatever host the URL names.
        ProxySelector.setDefault(ProxySelector.of(failing.getAddress()));
        // Closing puts the earlier selector back and stops the server at once; tests close it
        // through try-with-resources, so this also runs when an assertion fails.
        return () -> {
            ProxySelector.setDefault(normal);
            failing.stop(0);
        };
    }

    /**
     * Waits for the first page of 30 albums, the page size the paging tests count from.
     */
    private static ListAlbumActivity albumGrid() {
        ListAlbumActivity activity = Robolectric.buildActivity(ListAlbumActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_all_album);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 30);
        return activity;
    }

    private static MusicListActivity maoDaraSongs() {
        // A plain activity acts as the caller, so MusicListActivity.launch builds the intent the
        // app would build, and that intent then creates the real screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SingerModel singer = new SingerModel();
        singer.setSinger_id("6");
        singer.setSinger_name("Mao Dara");
        MusicListActivity.launch(host, singer);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
    }

    /**
     * Same pattern as the singer helper above: AlbumActivity.launch fills the intent from the
     * production.
     */
    private static AlbumActivity tonleSapAlbums() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProductionModel production = new ProductionModel();
        production.setProduction_id("3");
        production.setProduction_name("Tonle Sap Production ផលិតកម្ម");
        AlbumActivity.launch(host, production);
        return Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void albumGridLoadsThenPagesOnScrollUntilTheLastPage() {
        ListAlbumActivity activity = albumGrid();
        assertEquals("អាល់ប៊ុមថ្មីៗ", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Once the first page has shown, both the progress bar and the no-connection picture are
        // gone.
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_no_connection).getVisibility());
        RecyclerView grid = activity.findViewById(R.id.recycler_all_album);
        TextView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_name);
        assertEquals("Angkor Star Vol. 1 ភាគ ១", first.getText().toString());

        // Half a second with no scroll shows that no second page is requested by itself.
        TestUtil.idleFor(500);
        assertEquals(30, grid.getAdapter().getItemCount());
        // Scrolling far past the end reaches the last rows and asks for the second page of 6
        // albums: 30 + 6 = 36.
        grid.scrollBy(0, 100000);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 36);
        // The empty third page adds nothing and stops the paging.
        grid.scrollBy(0, 100000);
        TestUtil.idleFor(1000);
        assertEquals(36, grid.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletAlbumGridHasThreeEvenlySpacedColumns() {
        // The large qualifier puts the screen in the size class that DeviceUtils.isTabletDevice
        // counts as a tablet.
        RecyclerView grid = albumGrid().findViewById(R.id.recycler_all_album);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View[] cards = new View[3];
        for (int i = 0; i < 3; i++) {
            cards[i] = grid.findViewHolderForAdapterPosition(i).itemView;
        }
        // The gap between cards one and two equals the gap between two and three, and the margin
        // before the first card equals the margin after the third.
        assertEquals(cards[1].getLeft() - cards[0].getRight(), cards[2].getLeft() - cards[1].getRight());
        assertEquals(cards[0].getLeft(), grid.getWidth() - cards[2].getRight());
    }

    @Test
    public void albumGridRefreshReloadsFirstPageAndOfflineKeepsAlbums() {
        ListAlbumActivity activity = albumGrid();
        RecyclerView grid = activity.findViewById(R.id.recycler_all_album);
        grid.scrollBy(0, 100000);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 36);

        TestUtil.pull(activity);
        // The refresh empties the grid at once, before the first page comes back.
        assertEquals(0, grid.getAdapter().getItemCount());
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 30);
        // Paging starts again from the second page.
        grid.scrollBy(0, 100000);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 36);

        goOffline();
        // Offline, the pull only shows a toast: the 36 albums already shown stay, and the
        // no-connection picture stays hidden.
        TestUtil.pull(activity);
        assertEquals(activity.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(36, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.img_no_connection).getVisibility());
    }

    @Test
    public void albumSearchFiltersLoadedAlbums() {
        ListAlbumActivity activity = albumGrid();
        RecyclerView grid = activity.findViewById(R.id.recycler_all_album);
        // The upper-case query still finds 5 of the 30 loaded albums, so matching ignores case.
        search(activity, "TONLE");
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 5);
        search(activity, "");
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 30);
    }

    @Test
    public void tappingAnAlbumOpensItsSongsAndRefreshShowsFreshCounts() {
        ListAlbumActivity albums = albumGrid();
        RecyclerView grid = albums.findViewById(R.id.recycler_all_album);
        // Position 4 may not be laid out yet, and without this scroll
        // findViewHolderForAdapterPosition could return null.
        grid.scrollToPosition(4);
        TestUtil.idleFor(100);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(ListMusicInAlbumActivity.class.getName(), next.getComponent().getClassName());
        ListMusicInAlbumActivity songs = Robolectric.buildActivity(ListMusicInAlbumActivity.class, next).setup().get();
        assertEquals("Bayon Sound Vol. 1 ភាគ ១", songs.getTitle().toString());
        ListView rows = songs.findViewById(R.id.musicalbum_list);
        TestUtil.idleUntil(() -> rows.getCount() == 3);
        assertEquals("5,41,77", ids(rows));

        // Someone plays the first song; a refresh shows its new play count (at least one more, as
        // another play of song 5 may still be counting).
        int old = mServer.viewCount("5");
        // Sends the play-count update for song 5 directly, with the song screen as its context.
        RequestUpdateViewMusicBySongId played = new RequestUpdateViewMusicBySongId(songs);
        played.setViewCount("5");
        played.execute();
        // Waits until the server has counted the play, so the pull below cannot get ahead of the
        // update.
        TestUtil.idleUntil(() -> mServer.viewCount("5") >= old + 1);
        TestUtil.pull(songs);
        // The row's total view is plain digits, read as an int for the comparison.
        TestUtil.idleUntil(() -> Integer.parseInt(((MediaData) rows.getItemAtPosition(0)).getTotalView())
                >= old + 1);
        // The refresh keeps the song order 5, 41, 77 and leaves the spinner stopped.
        assertEquals("5,41,77", ids(rows));
        assertFalse(((SwipeRefreshLayout) songs.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void singerSongsLoadAndFilter() {
        MusicListActivity activity = maoDaraSongs();
        assertEquals("Mao Dara", activity.getTitle().toString());
        ListView rows = activity.findViewById(R.id.music_list);
        TestUtil.idleUntil(() -> rows.getCount() == 8);
        // Eight songs in server order, their ids rising in steps of 12.
        assertEquals("1,13,25,37,49,61,73,85", ids(rows));

        // The lower-case query matches 2 of the 8 songs.
        search(activity, "silver");
        TestUtil.idleUntil(() -> rows.getCount() == 2);
        assertEquals("13,73", ids(rows));
        search(activity, "");
        TestUtil.idleUntil(() -> rows.getCount() == 8);
    }

    @Test
    public void singerSongsSurviveANetworkErrorAndRefreshReloads() throws Exception {
        ShadowLog.clear();
        MusicListActivity activity;
        ListView rows;
        // The screen is created while every request fails, and the test waits for the error log
        // line before the server comes back.
        try (AutoCloseable down = serverFailing()) {
            activity = maoDaraSongs();
            rows = activity.findViewById(R.id.music_list);
            TestUtil.idleUntil(() -> !ShadowLog.getLogsForTag("Data Error").isEmpty());
            // The error carries no message; the log line must still have one.
            assertNotNull(ShadowLog.getLogsForTag("Data Error").get(0).msg);
            // After the failure the list is empty and the progress bar is hidden, not left
            // spinning.
            assertEquals(0, rows.getCount());
            assertEquals(View.GONE, activity.findViewById(R.id.progressbarMusiclist).getVisibility());
        }
        // The error leaves the screen open, and once the failing server is closed a pull loads all
        // 8 songs.
        assertFalse(activity.isFinishing());
        TestUtil.pull(activity);
        TestUtil.idleUntil(() -> rows.getCount() == 8);
    }

    @Test
    public void productionAlbumsLoadAndRefresh() {
        AlbumActivity activity = tonleSapAlbums();
        ListView rows = activity.findViewById(R.id.album_list);
        // The adapter may be unset until data arrives, so the wait checks for it first.
        TestUtil.idleUntil(() -> rows.getAdapter() != null && rows.getCount() == 6);
        for (int i = 0; i < 6; i++) {
            String name = ((AlbumModel) rows.getItemAtPosition(i)).getAlbum_name();
            // Names run from Vol. 1 to Vol. 6 in order; the assertion message is the name that
            // failed to match.
            assertTrue(name, name.startsWith("Tonle Sap Vol. " + (i + 1) + " "));
        }

        TestUtil.pull(activity);
        // The refresh clears the list at once and the 6 albums come back; offline, a second pull
        // only shows a toast and keeps them.
        assertEquals(0, rows.getCount());
        TestUtil.idleUntil(() -> rows.getCount() == 6);
        goOffline();
        TestUtil.pull(activity);
        assertEquals(activity.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(6, rows.getCount());
    }

    @Test
    public void radioLoadsPagesFiltersAndRefreshes() {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        assertEquals("Live វិទ្យុខ្មែរ", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ListView rows = activity.findViewById(R.id.radio_list);
        TestUtil.idleUntil(() -> rows.getCount() == 25);
        MediaData first = (MediaData) rows.getItemAtPosition(0);
        assertEquals("វិទ្យុភ្នំពេញ FM ១០៤.៥", first.getTitle());
        assertEquals("Phnom Penh FM 104.5", first.getAlbum());
        // The station's Khmer name is its title, and its Latin name sits in the album field.
        assertEquals(1, first.getMusicType());

        TestUtil.scrollToEnd(rows);
        // Scrolling to the end adds a second page of 3 stations: 25 + 3 = 28.
        TestUtil.idleUntil(() -> rows.getCount() == 28);
        // The empty fourth page ends the paging: further scrolls load nothing.
        TestUtil.scrollToEnd(rows);
        TestUtil.idleFor(1000);
        assertEquals(28, rows.getCount());

        // The Khmer query matches two stations, ids 1 and 26.
        search(activity, "ភ្នំពេញ");
        TestUtil.idleUntil(() -> rows.getCount() == 2);
        assertEquals("1,26", ids(rows));
        search(activity, "");
        TestUtil.idleUntil(() -> rows.getCount() == 28);

        TestUtil.pull(activity);
        // The refresh empties the list and reloads the first 25, and paging then starts again from
        // the second page.
        assertEquals(0, rows.getCount());
        TestUtil.idleUntil(() -> rows.getCount() == 25);
        TestUtil.scrollToEnd(rows);
        TestUtil.idleUntil(() -> rows.getCount() == 28);
    }

    @Test
    public void albumGridAfterAReturnAndRadioAfterTwoScrollStopsAskEachPageOnce() {
        ActivityController<ListAlbumActivity> albums = Robolectric.buildActivity(ListAlbumActivity.class).setup();
        RecyclerView grid = albums.get().findViewById(R.id.recycler_all_album);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 30);
        // The user opens an album and comes back.
        albums.pause().stop().restart().start().resume();
        // After the return, one scroll must still ask for the second page only once; a repeated
        // request would show 42.
        grid.scrollBy(0, 100000);
        TestUtil.idleFor(1000);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() >= 36);
        assertEquals(36, grid.getAdapter().getItemCount());

        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        ListView rows = radio.findViewById(R.id.radio_list);
        TestUtil.idleUntil(() -> rows.getCount() == 25);
        // The scroll stops at the end twice before the second page answers.
        ShadowLog.clear();
        TestUtil.scrollToEnd(rows);
        // Calls the list's private scroll listener again with the idle state, acting as a second
        // stop at the end before the page has arrived.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(rows, "mOnScrollListener")
                .onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestUtil.idleUntil(() -> rows.getCount() == 28);
        TestUtil.idleFor(1000);
        // Each request logs its form parameters under "server".
        assertEquals(1, ShadowLog.getLogsForTag("server").stream()
                .filter(log -> log.msg.contains("offset=25")).count());
    }

    @Test
    public void failedRequestsStopTheProgressBarAndTheRefreshSpinner() {
        // These three services fail for the whole test, and finally turns them back on so the
        // server answers normally afterwards.
        String[] services = {"getallkhmerradio", "getsingerbyid", "getalbumbyid"};
        try {
            for (String service : services) {
                mServer.setFailing(service, true);
            }
            RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
            // The radio screen's first load fails and must still hide its progress bar.
            TestUtil.idleUntil(() -> radio.findViewById(R.id.progressbar).getVisibility() == View.GONE);
            for (Activity screen : new Activity[]{radio, maoDaraSongs(), tonleSapAlbums()}) {
                SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
                // The pull shows the spinner before it calls the listener.
                swipe.setRefreshing(true);
                TestUtil.pull(screen);
                // Each failed refresh must stop the spinner itself.
                TestUtil.idleUntil(() -> !swipe.isRefreshing());
            }
        } finally {
            for (String service : services) {
                mServer.setFailing(service, false);
            }
        }
    }

    @Test
    public void offlineScreensShowTheNoConnectionPicture() {
        goOffline();
        ListAlbumActivity albums = Robolectric.buildActivity(ListAlbumActivity.class).setup().get();
        TestUtil.idleFor(500);
        // snackbar_text is the text view inside the support library's Snackbar layout; offline,
        // the album grid shows it together with the no-connection picture.
        TextView snackbar = albums.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(albums.getString(R.string.noInternet), snackbar.getText().toString());
        assertEquals(View.VISIBLE, albums.findViewById(R.id.img_no_connection).getVisibility());

        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        assertEquals(View.VISIBLE, radio.findViewById(R.id.img_no_connection).getVisibility());
        // Reset so the toast checked next is the song screen's, not one left by an earlier screen.
        ShadowToast.reset();
        MusicListActivity songs = maoDaraSongs();
        assertEquals(songs.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, songs.findViewById(R.id.img_no_connection).getVisibility());
    }

    /** The request form with its three fields filled in order with the given texts. */
    private static RequestSongActivity form(String... texts) {
        RequestSongActivity activity = Robolectric.buildActivity(RequestSongActivity.class).setup().get();
        int[] fields = {R.id.edt_title, R.id.edt_singer_name, R.id.edt_description};
        // Fields are filled only as far as the texts go, so form() with no texts leaves all three
        // empty.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
        }
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void requestSongEmptyFieldShowsItsErrorAndSendsNothing() {
        RequestSongActivity activity = form();
        EditText title = activity.findViewById(R.id.edt_title);
        EditText singer = activity.findViewById(R.id.edt_singer_name);
        Button save = activity.findViewById(R.id.btn_save);
        // The count is taken before the clicks, so the last check can show that none were added.
        int sent = mServer.getSongRequests().size();

        // Errors come one field at a time, in the order title, singer name, description; after the
        // first click the singer field still has none.
        save.performClick();
        assertEquals("Enter title", title.getError().toString());
        assertNull(singer.getError());
        title.setText("Moon River");
        save.performClick();
        assertEquals("Enter Singer Name", singer.getError().toString());
        singer.setText("Sok Thida");
        save.performClick();
        assertEquals("Enter Description",
                ((EditText) activity.findViewById(R.id.edt_description)).getError().toString());
        // A rejected form leaves Save enabled, and half a second later the server has still
        // received nothing.
        assertTrue(save.isEnabled());
        TestUtil.idleFor(500);
        assertEquals(sent, mServer.getSongRequests().size());
    }

    @Test
    public void requestSongSendsStoresClearsAndEnablesAgain() {
        // Khmer letters, a comma and an ampersand check that the fields reach the server
        // unchanged.
        RequestSongActivity activity = form("Moon River ព្រះចន្ទ", "Sok Thida", "Slow version, please & thanks");
        Button save = activity.findViewById(R.id.btn_save);
        save.performClick();
        // Save is disabled while the request is out and enabled again when it finishes.
        assertFalse(save.isEnabled());
        TestUtil.idleUntil(save::isEnabled);
        List<Map<String, String>> requests = mServer.getSongRequests();
        Map<String, String> last = requests.get(requests.size() - 1);
        assertEquals("Moon River ព្រះចន្ទ", last.get("music_title"));
        assertEquals("Sok Thida", last.get("singer_name"));
        assertEquals("Slow version, please & thanks", last.get("description"));
        assertEquals("Request Song, Success", ShadowToast.getTextOfLatestToast());
        // After a success all three fields are empty.
        for (int id : new int[]{R.id.edt_title, R.id.edt_singer_name, R.id.edt_description}) {
            assertEquals("", text(activity, id));
        }
    }

    @Test
    public void requestSongFailureKeepsTheFormAndEnablesAgain() throws Exception {
        RequestSongActivity activity = form("Moon River", "Sok Thida", "Slow");
        Button save = activity.findViewById(R.id.btn_save);
        int sent = mServer.getSongRequests().size();
        // With every request answered by the failing server, Save still turns back on.
        try (AutoCloseable down = serverFailing()) {
            save.performClick();
            assertFalse(save.isEnabled());
            TestUtil.idleUntil(save::isEnabled);
        }
        // The typed text stays, no toast appears, and the music server records no new request.
        assertEquals("Moon River", text(activity, R.id.edt_title));
        assertEquals("Slow", text(activity, R.id.edt_description));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(sent, mServer.getSongRequests().size());
    }
}
