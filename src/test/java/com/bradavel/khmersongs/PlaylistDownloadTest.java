/*
 * Drives the app's home screen through Robolectric to check the song options dialog, playlist
 * creation, renaming and deletion, and song downloads. Results are read back from RealmHelper, the
 * notification manager, toasts and the next started activity. Private helpers build on each other:
 * main builds MainActivity and waits for its list, options and choose open and pick dialog
 * entries, and createPlaylist, addToFirstPlaylist and download chain those taps into user paths.
 * State spans steps through RealmHelper's singleton, App's playlist manager and TestUtil's server.
 * restart between steps makes later assertions read the database file instead of memory.
 */
package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavel.khmersongs.dialog.AddToShowPlaylistDialog;
import com.bradavel.khmersongs.helpers.DownloadMusicTask;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.PlaylistRealmModel;
import com.bradavel.khmersongs.model.SongModel;
import com.bradavel.khmersongs.realm.RealmHelper;
import com.bradavel.khmersongs.ui.activity.DownloadedActivity;
import com.bradavel.khmersongs.ui.activity.MainActivity;
import com.bradavel.khmersongs.ui.activity.PlaylistActivity;
import com.bradavel.khmersongs.ui.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Playlists and downloads: the song options dialog from the first tab, creating and filling
 * playlists, downloading a song from the stand-in server, and the playlist and downloads
 * screens, with an app restart (Realm dropped from memory) where the stored rows must survive.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDownloadTest {
    /**
     * Set before each test, and used for RealmHelper lookups, permission grants and system
     * services.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Each test starts from the same reset that later restarts use.
        restart();
    }

    /**
     * What an app restart does to the store (TestUtil.setUp drops RealmHelper's instance): the next
     * RealmHelper reads the database file again.
     */
    private void restart() {
        TestUtil.setUp();
        // Opens the store through RealmHelper straight after the reset and closes the Realm handle
        // taken for that, so the test holds no open Realm of its own.
        RealmHelper.getInstance(mApp).getRealm().close();
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = main.findViewById(R.id.newsong_list);
        // The rows arrive only after the looper is idled, and tests index positions 0 and 1, so
        // this waits for more than one row.
        TestUtil.idleUntil(() -> rows.getCount() > 1);
        return main;
    }

    private static MediaData song(MainActivity main, int position) {
        // Reads the MediaData bound at that position from the list's adapter, so assertions
        // compare with the row's own data.
        return (MediaData) ((ListView) main.findViewById(R.id.newsong_list)).getItemAtPosition(position);
    }

    /** Taps the overflow icon of a row of the first tab; returns the options dialog. */
    private static AlertDialog options(MainActivity main, int position) {
        ListView rows = main.findViewById(R.id.newsong_list);
        // Builds a fresh row view from the adapter instead of using a laid-out child, so the tap
        // works without measuring the list; the overflow click handler must therefore be attached
        // in getView.
        View row = rows.getAdapter().getView(position, null, rows);
        row.findViewById(R.id.overflow_icon).performClick();
        // The options dialog is taken as the latest dialog shown, so nothing else may open a
        // dialog between the click and this read.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int which) {
        ListView list = dialog.getListView();
        // The same number is passed as position and id; in the song options, 0 is Download, 1 is
        // Add to playlist and 2 is Watch video.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** Options, Add to playlist, the create button, the name, OK. Returns the picker. */
    private static AlertDialog createPlaylist(MainActivity main, int position, String name) {
        // Entry 1 is Add to playlist, which opens the playlist picker.
        choose(options(main, position), 1);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.create_playlist).performClick();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.add_playlist)).setText(name);
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the OK handler posted to the main looper before both dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the name dialog and the picker must be closed after OK, even for an empty name,
        // which emptyNameClosesBothDialogsAndCreatesNothing relies on.
        assertFalse(create.isShowing());
        assertFalse(picker.isShowing());
        return picker;
    }

    /** Options, Add to playlist, then a tap on the picker's first playlist. Returns the picker. */
    private static AlertDialog addToFirstPlaylist(MainActivity main, int position) {
        choose(options(main, position), 1);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = picker.findViewById(R.id.listview_playlist);
        // The picker must list exactly one playlist, so callers create one first.
        assertEquals(1, names.getCount());
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        return picker;
    }

    private static Activity openFromDrawer(Activity activity, int itemId, Class<? extends Activity> screen) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the drawer item by id as a tap would; the activity's navigation handler must then
        // start the given screen.
        nav.getMenu().performIdentifierAction(itemId, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The recorded intent is replayed into a new controller, so the screen receives the same
        // extras the app sent.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static RecyclerView playlists(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_playlist);
        list.measure(0, 0);
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    private static String rowName(RecyclerView list, int position) {
        // The list must first be laid out by playlists, or the holder is null.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.playlist_name)).getText().toString();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Tests read index 0 both during and after a download and expect its text to change, so
        // the download must update a single notification in place.
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(Notification notification) {
        // Takes the body text from the extras, e.g. "0% complete".
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Options, Download, then waits for the Realm row. */
    private void download(MainActivity main, int position) {
        choose(options(main, position), 0);
        // Entry 0 is Download; a stored row in RealmHelper signals that the download finished.
        TestUtil.idleUntil(() -> !RealmHelper.getInstance(mApp).getSongs().isEmpty());
    }

    @Test
    public void optionsOfferWatchVideoOnlyWhenTheSongHasAVideoId() {
        MainActivity main = main();
        assertEquals("Bright Night យប់", song(main, 0).getTitle());
        // Position 1 has no video id, so its dialog offers only Download and Add to playlist;
        // position 0 has one and gets a third entry.
        assertTrue(song(main, 1).getVideoId() == null || song(main, 1).getVideoId().isEmpty());
        AlertDialog noVideo = options(main, 1);
        assertEquals(2, noVideo.getListView().getAdapter().getCount());
        noVideo.dismiss();

        AlertDialog dialog = options(main, 0);
        ListView list = dialog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.download_song), list.getAdapter().getItem(0));
        assertEquals(main.getString(R.string.addto_playlist), list.getAdapter().getItem(1));
        assertEquals(main.getString(R.string.view_video), list.getAdapter().getItem(2));
        choose(dialog, 2);
        // Without activity checking, the app-scheme intent is recorded as started directly.
        assertEquals("vnd.youtube:" + song(main, 0).getVideoId(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void watchVideoFallsBackToTheWatchPageWithoutTheYouTubeApp() {
        MainActivity main = main();
        // With activity checking on, an intent that no activity resolves fails to start, so the
        // app-scheme intent is refused. The browser registered below for plain http views then
        // receives the fallback.
        shadowOf(mApp).checkActivities(true);
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(browser, filter);

        choose(options(main, 0), 2);
        assertEquals("http://www.youtube.com/watch?v=" + song(main, 0).getVideoId(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void createdPlaylistIsListedAndSurvivesARestart() {
        MainActivity main = main();
        // The name has surrounding spaces; the list row and the stored playlist expect it trimmed.
        createPlaylist(main, 0, "  Road trip ");
        assertEquals(main.getString(R.string.create_playlist_success), ShadowToast.getTextOfLatestToast());

        RecyclerView list = playlists(openFromDrawer(main, R.id.nav_playlist, PlaylistActivity.class));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Road trip", rowName(list, 0));

        // After the restart, the screen is built fresh, so its row must come from the database
        // file.
        restart();
        list = playlists(Robolectric.buildActivity(PlaylistActivity.class).setup().get());
        assertEquals("Road trip", rowName(list, 0));
        PlaylistRealmModel stored = RealmHelper.getInstance(mApp).getPlaylist().get(0);
        // The playlist holds the song it was created from, which is music id "1" at position 0.
        assertEquals("1", stored.getSongs().get(0).getMusic_id());
    }

    @Test
    public void emptyNameClosesBothDialogsAndCreatesNothing() {
        MainActivity main = main();
        // An empty name still closes both dialogs, as checked in createPlaylist, but shows no
        // toast and stores no playlist.
        createPlaylist(main, 0, "");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(RealmHelper.getInstance(mApp).getPlaylist().isEmpty());
    }

    @Test
    public void songAddedToAPlaylistIsKeptAndTappingThePlaylistPlaysItsSongs() {
        MainActivity main = main();
        createPlaylist(main, 0, "Mix");
        // Adds position 1 to the playlist created from position 0, so the playlist holds two songs
        // in that order.
        AlertDialog picker = addToFirstPlaylist(main, 1);
        assertEquals(main.getString(R.string.addsong_playlist_suucess), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());

        restart();
        FragmentActivity screen = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        // Tapping a playlist row loads its songs into App's playlist manager and starts at the
        // first.
        playlists(screen).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, App.getPlaylistManager().getItemCount());
        assertEquals(0, App.getPlaylistManager().getCurrentPosition());
        assertEquals(song(main, 0).getMediaUrl(), App.getPlaylistManager().getCurrentItem().getMediaUrl());
        assertEquals(song(main, 1).getMediaUrl(), App.getPlaylistManager().getItem(1).getMediaUrl());
        // Idling runs the pending fragment work, after which the controller fragment must be
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.getSupportFragmentManager().findFragmentById(R.id.controller).isHidden());
    }

    /** The option button of the first playlist row, then Rename (0) or Delete (1). */
    private static void playlistOption(RecyclerView list, int which) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overflow_icon).performClick();
        choose((AlertDialog) ShadowDialog.getLatestDialog(), which);
    }

    private static void rename(RecyclerView list, String expectedName, String name) {
        playlistOption(list, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = rename.findViewById(R.id.add_playlist);
        // The rename dialog comes prefilled with the current name.
        assertEquals(expectedName, edit.getText().toString());
        edit.setText(name);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playlistOptionsRenameAndDeleteAndBothAreStored() {
        createPlaylist(main(), 0, "Mix");
        RecyclerView list = playlists(Robolectric.buildActivity(PlaylistActivity.class).setup().get());
        // An empty new name leaves the old name in place.
        rename(list, "Mix", "");
        // The same list is laid out again through its activity so the row's holder shows the
        // current name.
        assertEquals("Mix", rowName(playlists((Activity) list.getContext()), 0));
        // The trailing space is trimmed before the name is shown and stored.
        rename(list, "Mix", "Evening ");
        assertEquals("Evening", rowName(playlists((Activity) list.getContext()), 0));

        restart();
        list = playlists(Robolectric.buildActivity(PlaylistActivity.class).setup().get());
        assertEquals("Evening", rowName(list, 0));
        // Delete empties the adapter at once, with no further dialog.
        playlistOption(list, 1);
        assertEquals(0, list.getAdapter().getItemCount());

        restart();
        // The restart shows that the deletion reached the database file.
        assertTrue(RealmHelper.getInstance(mApp).getPlaylist().isEmpty());
    }

    @Test
    public void downloadWritesTheFileNotifiesStoresAndCountsOnce() throws Exception {
        // Granting storage up front skips the permission request that
        // downloadAsksForStorageFirstAndNeedsTheNetwork covers.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        // The server's count for song "1" is read first, so the test checks for exactly one added
        // fetch instead of a total.
        int before = TestUtil.server().downloadCount("1");
        choose(options(main, 0), 0);
        Notification progress = notifications().get(0);
        assertEquals("0% complete", text(progress));
        // While the download runs, the notification reads 0% and is marked ongoing.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        TestUtil.idleUntil(() -> !RealmHelper.getInstance(mApp).getSongs().isEmpty());
        // The file name is the song title plus ".mp3", inside DownloadMusicTask.DIR_MUSIC.
        File file = new File(DownloadMusicTask.DIR_MUSIC, "Bright Night យប់.mp3");
        assertTrue(DownloadMusicTask.DIR_MUSIC.endsWith("Music/Khmer Musix"));
        // Compares the file length with a fixed expected size, so a short or padded write fails
        // here.
        assertEquals(44 + 8000 * 2 * 2, file.length());
        // The stored row keeps the local path as its music_url.
        assertEquals(file.getPath(), RealmHelper.getInstance(mApp).getSongs().get(0).getMusic_url());
        assertEquals("Bright Night យប់ " + main.getString(R.string.getsavefile), ShadowToast.getTextOfLatestToast());
        Notification done = notifications().get(0);
        assertEquals("100% complete", text(done));
        // Once the download finishes, the notification is no longer ongoing. Its content intent
        // must open SplashScreenActivity with DOWNLOAD_MANAGER set.
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("DOWNLOAD_MANAGER", false));
        // Polls until the server has counted exactly one more fetch of song "1".
        TestUtil.idleUntil(() -> TestUtil.server().downloadCount("1") == before + 1);

        choose(options(main, 0), 0);
        // A second Download of the same song only shows the already-saved toast, with no second
        // row and no second fetch.
        assertEquals(main.getString(R.string.getfilealready), ShadowToast.getTextOfLatestToast());
        assertEquals(1, RealmHelper.getInstance(mApp).getSongs().size());
        assertEquals(before + 1, TestUtil.server().downloadCount("1"));
    }

    @Test
    public void downloadedSongIsListedAndPlaysFromItsFile() {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        download(main, 0);
        // The downloads screen is reached through the drawer and lists the song stored in Realm.
        Activity downloads = openFromDrawer(main, R.id.nav_download, DownloadedActivity.class);
        ListView rows = downloads.findViewById(R.id.local_song_list);
        assertEquals(1, rows.getCount());
        assertEquals(View.GONE, downloads.findViewById(R.id.emptysong_item).getVisibility());
        // Tapping the row makes the local file the playlist manager's current item, and that file
        // must exist on disk.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        MediaData playing = App.getPlaylistManager().getCurrentItem();
        assertEquals("Bright Night យប់", playing.getTitle());
        assertEquals(new File(DownloadMusicTask.DIR_MUSIC, "Bright Night យប់.mp3").getPath(), playing.getMediaUrl());
        assertTrue(new File(playing.getMediaUrl()).isFile());
    }

    @Test
    public void downloadAsksForStorageFirstAndNeedsTheNetwork() {
        MainActivity main = main();
        // Without the storage permission, Download only requests it and posts no notification.
        choose(options(main, 0), 0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2909, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(notifications().isEmpty());

        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. With the permission now granted, Download
        // stops at the connectivity check with a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        choose(options(main, 0), 0);
        assertEquals("have no internet", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void failedDownloadShowsTheErrorAndStoresNothing() {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        SongModel missing = new SongModel();
        missing.setMusic_id("999");
        missing.setTitle("Missing");
        // A song built by hand with id 999 points at an audio path on TestUtil's server that the
        // download is expected to fail on.
        missing.setMusic_url(TestUtil.server().getServerUrl().replace("web_server/", "media/audio/song-999.wav"));
        // The options dialog is opened directly through AddToShowPlaylistDialog, since this song
        // is not in the list.
        new AddToShowPlaylistDialog(main).showAlertOptionDialog(new MediaData(missing));
        choose((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        String error = "Sorry " + main.getString(R.string.downloadError);
        // The error toast is polled until it appears.
        TestUtil.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(notifications().isEmpty());
        assertTrue(RealmHelper.getInstance(mApp).getSongs().isEmpty());

        // The connection drops halfway through a song: the same error, and nothing is stored.
        ShadowToast.reset();
        // The try/finally switches dropping off again even if the wait throws, so later tests
        // fetch whole files.
        TestUtil.server().setDroppingAudio(true);
        try {
            choose(options(main, 0), 0);
            // Any toast ends the wait, because ShadowToast was reset just before.
            TestUtil.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            TestUtil.server().setDroppingAudio(false);
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
        assertTrue(RealmHelper.getInstance(mApp).getSongs().isEmpty());
    }

    @Test
    public void emptyDownloadsShowTheEmptyText() {
        Activity downloads = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        // Nothing was downloaded, so the list is empty and the empty-state text shows.
        assertEquals(0, ((ListView) downloads.findViewById(R.id.local_song_list)).getCount());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.emptysong_item).getVisibility());
    }
}
