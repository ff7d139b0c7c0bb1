/*
 * Robolectric runs real screens against the app-wide PlaylistManager and drives playback the way a
 * user would. A screen is built, its list is awaited, a row is tapped, and then time is run. Most
 * checks then open MusicPlayerActivity through the mini player and assert on views, toasts,
 * dialogs, playback state and queue position. The manager and MediaService's static shuffle,
 * repeat and session fields are shared by all screens and outlive a single test, so each test
 * starts by resetting them. The helpers depend on call order: clicks only queue service intents,
 * and nothing reaches the service until run is called.
 */
package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.TransitionDrawable;
import android.media.audiofx.AudioEffect;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavel.khmersongs.adapter.MusicAdapter;
import com.bradavel.khmersongs.adapter.MyAdapter;
import com.bradavel.khmersongs.adapter.PlayingListAdapter;
import com.bradavel.khmersongs.adapter.SongNoFilterAdapter;
import com.bradavel.khmersongs.manager.PlaylistManager;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.SongModel;
import com.bradavel.khmersongs.services.MediaService;
import com.bradavel.khmersongs.ui.activity.BaseActivity;
import com.bradavel.khmersongs.ui.activity.MainActivity;
import com.bradavel.khmersongs.ui.activity.MusicPlayerActivity;
import com.bradavel.khmersongs.ui.activity.RadioActivity;
import com.bradavel.khmersongs.utils.Utility;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore.PlaybackState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playback from the app's start: a tapped song plays through the shared PlaylistManager and
 * MediaService, driven by the mini player and MusicPlayerActivity. The test does the host's part:
 * it hands each startService intent to one built MediaService, and ShadowMediaPlayer gives every
 * source 5 s of media prepared in 0.3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Each test reads from and writes to the application shadow, for example its queue of started
     * services and its package manager.
     */
    private Application app;
    /**
     * This is the single playlist that every screen and the service share. Assertions read state,
     * position and the current item from it rather than from any one screen.
     */
    private PlaylistManager manager;
    /**
     * JUnit makes a new instance for every test, so this starts out null each time and is created
     * lazily by the first run call that finds a started-service intent.
     */
    private ServiceController<MediaService> service;

    @Before
    public void setUp() {
        // This runs before anything else here, so the app-wide manager fetched on the next lines
        // is the one that TestUtil has prepared.
        TestUtil.setUp();
        app = RuntimeEnvironment.getApplication();
        manager = App.getPlaylistManager();
        // A 5000 ms duration is what the mini player's ProgressBar max of 5000 and the player's
        // "00:05" label are checked against.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 300));
        // These fields are static, so a shuffle or repeat toggle from an earlier test would
        // otherwise change which song plays next in this one.
        MediaService.shuffle = false;
        MediaService.shuffle_clicked = false;
        MediaService.repeatPlaylist = false;
        MediaService.repeatPlaylistOne = false;
        // Starting from 0 lets the equaliser test tell that a real session id was set during its
        // own run.
        MediaService.audioSessionId = 0;
    }

    /** Hands every startService intent to the one MediaService, then lets ms of time pass. */
    private void run(long ms) {
        Intent intent;
        // Intents are drained before time moves, so a click's command reaches the service ahead of
        // any preparation or playback that the idle period simulates.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // Only the first intent creates the service. Later intents are delivered to the
                // same instance, so its player and state persist across commands.
                service = Robolectric.buildService(MediaService.class, intent).create().startCommand(0, 1);
            } else {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // With ms of 0, queued intents are delivered and pending work is idled, but no playback
        // time passes.
        TestUtil.idleFor(ms);
    }

    private static ListView loaded(BaseActivity activity, int id) {
        ListView rows = activity.findViewById(id);
        // The list is filled asynchronously, so this waits until at least one row exists before
        // any caller taps or reads a position.
        TestUtil.idleUntil(() -> rows.getCount() > 0);
        return rows;
    }

    /** MainActivity's first tab with the song at position tapped and playing for a second. */
    private MainActivity playFromHome(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(loaded(main, R.id.newsong_list)).performItemClick(position);
        // One second is more than the 0.3 s preparation, so the tapped song is already PLAYING
        // when this returns.
        run(1000);
        return main;
    }

    private MusicPlayerActivity openPlayer(BaseActivity screen) {
        // Robolectric only records the activity that the mini player starts. The recorded intent
        // is checked and then built into a real MusicPlayerActivity, so its extras reach the new
        // screen.
        screen.findViewById(R.id.controller_container).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int iconOf(Activity activity, int id) {
        // This compares the resource id the drawable was created from, so assertions can use
        // R.drawable constants instead of drawable instances.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private PlaybackState state() {
        return manager.getCurrentPlaybackState();
    }

    private int at() {
        return manager.getCurrentPosition();
    }

    private static boolean shown(BaseActivity activity) {
        // The mini player is a fragment with id R.id.controller, and it is hidden through the
        // fragment manager. Its hidden flag is read instead of a view's visibility.
        Fragment controller = activity.getSupportFragmentManager().findFragmentById(R.id.controller);
        return !controller.isHidden();
    }

    @Test
    public void tappedHomeSongShowsMiniPlayerAndPlays() {
        MainActivity main = playFromHome(1);
        MediaData song = (MediaData) ((ListView) main.findViewById(R.id.newsong_list)).getItemAtPosition(1);
        assertTrue(shown(main));
        assertEquals(song, manager.getCurrentItem());
        assertEquals(song.getTitle(), text(main, R.id.music_title));
        // The second line shows the album, or the artist when the album is empty.
        String sub = song.getAlbum().isEmpty() ? song.getArtist() : song.getAlbum();
        assertEquals(sub, text(main, R.id.album_title));
        assertEquals(PlaybackState.PLAYING, state());
        assertEquals(R.drawable.playlistcore_ic_pause_black, iconOf(main, R.id.ctrl_play_pause));
        // The bar's max is the song's duration in milliseconds, taken from the 5000 ms media info.
        assertEquals(5000, ((ProgressBar) main.findViewById(R.id.ctrl_time_duration)).getMax());
    }

    @Test
    public void playCountsOneViewOnTheServer() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ListView rows = loaded(screen.get(), R.id.newsong_list);
        String id = ((MediaData) rows.getItemAtPosition(2)).getMusicId();
        int before = TestUtil.server().viewCount(id);
        shadowOf(rows).performItemClick(2);
        run(1000);
        assertEquals(id, manager.getCurrentItem().getMusicId());
        // The count is kept by the TestUtil server, so the check waits until it rises instead of
        // expecting the update to be immediate.
        TestUtil.idleUntil(() -> TestUtil.server().viewCount(id) > before);
        // Screens that resume or open on the same song count no further view.
        screen.pause().resume();
        openPlayer(screen.get());
        // This waits one wall-clock second so that any late duplicate report from the resume or
        // the player screen would have arrived, then requires exactly one more view.
        long settled = System.currentTimeMillis() + 1000;
        TestUtil.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(before + 1, TestUtil.server().viewCount(id));
    }

    @Test
    public void miniPlayerPlayPauseNextAndPrevious() {
        MainActivity main = playFromHome(0);
        // Position 0 has no earlier song, so previous starts disabled.
        assertFalse(main.findViewById(R.id.ctrl_skip_prev).isEnabled());
        assertTrue(main.findViewById(R.id.ctrl_skip_next).isEnabled());

        click(main, R.id.ctrl_play_pause);
        run(1500);
        assertEquals(PlaybackState.PAUSED, state());
        assertEquals(R.drawable.playlistcore_ic_play_arrow_black, iconOf(main, R.id.ctrl_play_pause));
        // The position is captured while paused. After resuming and running one more second it
        // must be larger, which shows playback continued rather than restarting.
        long pausedAt = manager.getCurrentProgress().getPosition();
        click(main, R.id.ctrl_play_pause);
        run(1000);
        assertEquals(PlaybackState.PLAYING, state());
        assertTrue(manager.getCurrentProgress().getPosition() > pausedAt);

        click(main, R.id.ctrl_skip_next);
        run(500);
        assertEquals(1, at());
        assertEquals(manager.getItem(1).getTitle(), text(main, R.id.music_title));
        assertTrue(main.findViewById(R.id.ctrl_skip_prev).isEnabled());
        click(main, R.id.ctrl_skip_prev);
        run(500);
        assertEquals(0, at());
        assertEquals(PlaybackState.PLAYING, state());

        ListView rows = main.findViewById(R.id.newsong_list);
        // Tapping the last row leaves no following song, so skip-next becomes disabled.
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        run(500);
        assertFalse(main.findViewById(R.id.ctrl_skip_next).isEnabled());
    }

    @Test
    public void miniPlayerShowsOnAnotherScreenAndOpensThePlayer() {
        playFromHome(0);
        // Extra time passes before the radio screen exists. Its mini player must pick up the
        // current song from the shared manager without any tap of its own.
        run(1500);
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        assertTrue(shown(radio));
        assertEquals(manager.getCurrentItem().getTitle(), text(radio, R.id.music_title));

        MusicPlayerActivity player = openPlayer(radio);
        assertEquals(manager.getCurrentItem().getTitle(), text(player, R.id.music_title));
    }

    @Test
    public void playerShowsTheSong() {
        MainActivity main = playFromHome(2);
        run(1500);
        MusicPlayerActivity player = openPlayer(main);
        MediaData song = manager.getCurrentItem();
        int total = ((ListView) main.findViewById(R.id.newsong_list)).getCount();
        // The title is the one-based position over the list size. Tapping index 2 gives "3/"
        // followed by the total.
        assertEquals("3/" + total, player.getTitle().toString());
        ImageView artwork = player.findViewById(R.id.audio_player_image);
        // A cross-fade on the first load; straight from Glide's memory cache when an earlier test loaded it.
        TestUtil.idleUntil(() -> artwork.getDrawable() instanceof GlideDrawable
                || artwork.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) artwork.getDrawable()).getDrawable(1) instanceof GlideDrawable);
        // Text is checked only after the artwork wait, once the player has bound the current item.
        assertEquals(song.getTitle(), text(player, R.id.music_title));
        assertEquals(song.getAlbum(), text(player, R.id.album_title));
        // The duration of 5000 ms shows as 00:05. About 2.5 s have run, 0.3 s of them preparing,
        // so roughly 2.2 s have played, which reads as 00:02.
        assertEquals("00:05", text(player, R.id.audio_player_duration));
        assertEquals("00:02", text(player, R.id.audio_player_position));
    }

    @Test
    public void playerPlayPauseNextAndPrevious() {
        MusicPlayerActivity player = openPlayer(playFromHome(2));
        click(player, R.id.audio_player_play_pause);
        // A pause needs only the service command, not preparation, so 100 ms is enough to see
        // PAUSED.
        run(100);
        assertEquals(PlaybackState.PAUSED, state());
        assertEquals(R.drawable.playlistcore_ic_play_arrow_black, iconOf(player, R.id.audio_player_play_pause));
        click(player, R.id.audio_player_play_pause);
        run(100);
        assertEquals(R.drawable.playlistcore_ic_pause_black, iconOf(player, R.id.audio_player_play_pause));

        click(player, R.id.audio_player_next);
        run(500);
        // The player was opened on index 2, so next moves to 3 and previous moves back to 2.
        assertEquals(3, at());
        assertEquals(manager.getItem(3).getTitle(), text(player, R.id.music_title));
        click(player, R.id.audio_player_previous);
        run(500);
        assertEquals(manager.getItem(2).getTitle(), text(player, R.id.music_title));
        assertEquals(PlaybackState.PLAYING, state());
    }

    @Test
    public void seekBarMovesPlayback() {
        MusicPlayerActivity player = openPlayer(playFromHome(0));
        SeekBar bar = player.findViewById(R.id.audio_player_seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // The start of the drag is delivered before any progress arrives, matching the order of a
        // real touch.
        run(0);
        // With fromUser true, 3500 ms updates the position label to 00:03 while the finger is
        // still down, before any seek takes place.
        drag.onProgressChanged(bar, 3500, true);
        assertEquals("00:03", text(player, R.id.audio_player_position));
        // Releasing the bar performs the seek. After 500 ms of playing, the position is at or past
        // 3500 and the state is still PLAYING.
        drag.onStopTrackingTouch(bar);
        run(500);
        assertEquals(PlaybackState.PLAYING, state());
        assertTrue(manager.getCurrentProgress().getPosition() >= 3500);
    }

    @Test
    public void repeatCyclesAndDecidesWhatPlaysAtTheEnd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = loaded(main, R.id.newsong_list);
        int last = rows.getCount() - 1;
        // Starting on the last row makes the end of the list decide what plays next under each
        // repeat mode.
        shadowOf(rows).performItemClick(last);
        run(1000);
        MusicPlayerActivity player = openPlayer(main);

        // Each press cycles repeat from off to all, to one, and back to off. The toast and icon
        // change at once, with no run needed.
        click(player, R.id.audio_player_repeat);
        assertEquals("Repeat All", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_all_on, iconOf(player, R.id.audio_player_repeat));
        // Five seconds is enough for the 5 s last song to end. With Repeat All the queue wraps to
        // index 0.
        run(5000);
        assertEquals(0, at());

        click(player, R.id.audio_player_repeat);
        assertEquals("Repeat this song", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_one_on, iconOf(player, R.id.audio_player_repeat));
        // With Repeat one, index 0 ends and restarts itself, so the position stays at 0 and
        // playback continues.
        run(5000);
        assertEquals(0, at());
        assertEquals(PlaybackState.PLAYING, state());

        click(player, R.id.audio_player_repeat);
        assertEquals("Repeat Off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_off, iconOf(player, R.id.audio_player_repeat));
        // With repeat off, index 0 ends and playback moves on to index 1.
        run(5000);
        assertEquals(1, at());

        shadowOf(openQueue(player)).performItemClick(last);
        // The last song is started again with repeat off. Six seconds covers 0.3 s of preparation
        // plus 5 s of play, after which nothing follows, so playback stops and the player closes
        // itself.
        run(6000);
        assertEquals(PlaybackState.STOPPED, state());
        assertTrue(player.isFinishing());
    }

    @Test
    public void shuffleOnAndOff() {
        MusicPlayerActivity player = openPlayer(playFromHome(0));
        click(player, R.id.audio_player_shuffle);
        run(0);
        assertTrue(MediaService.shuffle);
        assertEquals("Shuffle On", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_shuffle_on, iconOf(player, R.id.audio_player_shuffle));
        List<Integer> played = new ArrayList<>();
        // Each of the five next presses must land on an index not yet visited. Index 0 is never
        // chosen because it is the song already playing.
        for (int i = 0; i < 5; i++) {
            click(player, R.id.audio_player_next);
            run(500);
            assertFalse(played.contains(at()));
            played.add(at());
        }
        assertFalse(played.contains(0));
        // Shuffle must not simply produce the in-order sequence from 1 to 5.
        assertNotEquals(Arrays.asList(1, 2, 3, 4, 5), played);

        click(player, R.id.audio_player_shuffle);
        assertFalse(MediaService.shuffle);
        assertEquals("Shuffle Off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_shuffle_off, iconOf(player, R.id.audio_player_shuffle));
        // With shuffle off, playing index 3 and pressing next must give index 4, which shows plain
        // order is back.
        shadowOf(openQueue(player)).performItemClick(3);
        run(500);
        click(player, R.id.audio_player_next);
        run(500);
        assertEquals(4, at());
    }

    /** Opens the player's queue sheet, showing the list last loaded into the manager. */
    private ListView openQueue(MusicPlayerActivity player) {
        click(player, R.id.song_list);
        // The sheet is a dialog, so it is found as the latest dialog once the click has been
        // processed.
        run(0);
        ListView queue = ShadowDialog.getLatestDialog().findViewById(R.id.playing_list);
        // Its row count must equal Utility's music list, the list last loaded into the manager.
        assertEquals(Utility.getMusicList().size(), queue.getCount());
        return queue;
    }

    /** A count view's text while it is shown, else "". */
    private static String shownText(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Row to, bound into the row of from as a scrolled list reuses it, looks as a new row of to. */
    private static void assertReusedRowLikeNew(ListView list, BaseAdapter adapter, int to, int from) {
        View fresh = adapter.getView(to, null, list);
        // Binding to into a row first built for from copies what a ListView does when it recycles
        // rows. Anything the adapter sets for one song and not the other would show up as a
        // difference here.
        View reused = adapter.getView(to, adapter.getView(from, null, list), list);
        for (int id : new int[]{R.id.duration_icon, R.id.listen_icon, R.id.download_icon}) {
            assertEquals(fresh.findViewById(id).getVisibility(), reused.findViewById(id).getVisibility());
        }
        assertEquals(shownText(fresh, R.id.total_view), shownText(reused, R.id.total_view));
        assertEquals(shownText(fresh, R.id.download_song), shownText(reused, R.id.download_song));
        // The duration icon's width and right margin are compared too, since a row can resize that
        // icon.
        ViewGroup.MarginLayoutParams icon = (ViewGroup.MarginLayoutParams) fresh.findViewById(R.id.duration_icon).getLayoutParams();
        ViewGroup.MarginLayoutParams reusedIcon = (ViewGroup.MarginLayoutParams) reused.findViewById(R.id.duration_icon).getLayoutParams();
        assertEquals(icon.width, reusedIcon.width);
        assertEquals(icon.rightMargin, reusedIcon.rightMargin);
    }

    @Test
    public void reusedSongRowsShowOnlyTheirOwnSongsCounts() {
        MainActivity main = playFromHome(0);
        ListView home = main.findViewById(R.id.newsong_list);
        ListView queue = openQueue(openPlayer(main));
        // Radio stations and stored songs have no view counts.
        SongModel station = new SongModel();
        station.setMusic_id("station");
        // A SongModel with only a music id stands in for a station. It is added as the last row of
        // the home and queue adapters, after rows that carry counts.
        MediaData counted = manager.getItem(0), uncounted = new MediaData(station);
        ((SongNoFilterAdapter) home.getAdapter()).addItem(uncounted);
        ((PlayingListAdapter) queue.getAdapter()).addItem(uncounted);
        // New MyAdapter and MusicAdapter instances get one counted and one uncounted song, so
        // every adapter type is checked both ways.
        MyAdapter songs = new MyAdapter(main);
        MusicAdapter newSongs = new MusicAdapter(main);
        for (MediaData song : Arrays.asList(counted, uncounted)) {
            songs.addItem(song);
            newSongs.addItem(song);
        }
        for (BaseAdapter adapter : Arrays.asList((BaseAdapter) home.getAdapter(), (BaseAdapter) queue.getAdapter(), songs, newSongs)) {
            int last = adapter.getCount() - 1;
            // Each adapter is checked in both directions: the first row drawn into the last row's
            // view, and the last row drawn into the first row's view.
            assertReusedRowLikeNew(home, adapter, 0, last);
            assertReusedRowLikeNew(home, adapter, last, 0);
        }
    }

    @Test
    public void queueSheetRowStartsPlaying() {
        MusicPlayerActivity player = openPlayer(playFromHome(0));
        ListView queue = openQueue(player);
        // The indicator is shown only on the playing row, and other rows keep its space as
        // INVISIBLE.
        assertEquals(View.VISIBLE, queue.getChildAt(0).findViewById(R.id.currently_playing_indicator).getVisibility());
        assertEquals(View.INVISIBLE, queue.getChildAt(1).findViewById(R.id.currently_playing_indicator).getVisibility());
        shadowOf(queue).performItemClick(4);
        run(500);
        assertEquals(4, at());
        assertEquals(manager.getItem(4).getTitle(), text(player, R.id.music_title));
        assertEquals(PlaybackState.PLAYING, state());
        // Picking a row starts that song and also dismisses the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static ListAdapter songOptions(MusicPlayerActivity player) {
        // The download action opens an AlertDialog list, and its adapter gives the option labels
        // in order.
        shadowOf(player).clickMenuItem(R.id.action_download_audio);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
    }

    @Test
    public void optionsMenuOpensTheSongsDialog() {
        MusicPlayerActivity player = openPlayer(playFromHome(0));
        ListAdapter options = songOptions(player);
        // A song's options start with download, followed by add to playlist.
        assertEquals(player.getString(R.string.download_song), options.getItem(0).toString());
        assertEquals(player.getString(R.string.addto_playlist), options.getItem(1).toString());
    }

    @Test
    public void equaliserGetsTheSessionWhenSomethingHandlesIt() {
        MusicPlayerActivity player = openPlayer(playFromHome(0));
        // Activities started earlier, such as by the mini player, are cleared so the null check
        // below only sees what the equaliser item started.
        shadowOf(player).clearNextStartedActivities();
        shadowOf(player).clickMenuItem(R.id.action_eq);
        // When nothing resolves the control panel intent, no activity is started.
        assertNull(shadowOf(player).getNextStartedActivity());

        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "fx.panel";
        panel.activityInfo.name = "fx.panel.Equaliser";
        // Registering a handler for the panel action makes the intent resolvable, so the next
        // click sends it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), panel);
        shadowOf(player).clickMenuItem(R.id.action_eq);
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, sent.getAction());
        assertNotEquals(0, MediaService.audioSessionId);
        // The intent carries the service's audio session, which must be nonzero once a song is
        // playing.
        assertEquals(MediaService.audioSessionId, sent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void pauseWhileLoadingWaitsPausedOnceReady() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(loaded(main, R.id.newsong_list)).performItemClick(0);
        // Running with 0 ms delivers the play command without passing any time, so the song is
        // still in its 0.3 s preparation.
        run(0);
        assertEquals(PlaybackState.PREPARING, state());
        click(main, R.id.ctrl_play_pause);
        run(1000);
        assertEquals(PlaybackState.PAUSED, state());
        // A pause during preparation is kept once the song is ready, leaving it PAUSED at position
        // 0 instead of playing.
        assertEquals(0, manager.getCurrentProgress().getPosition());
        assertEquals(R.drawable.playlistcore_ic_play_arrow_black, iconOf(main, R.id.ctrl_play_pause));
    }

    @Test
    public void failedSongStopsAndClosesThePlayerThenPlaysAgain() {
        MainActivity main = playFromHome(0);
        String url = manager.getItem(1).getMediaUrl();
        // Only song 1's source fails, with an error 1000 ms into play, while every other source
        // still reports 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 300);
            if (ds.equals(DataSource.toDataSource(url))) {
                info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        MusicPlayerActivity player = openPlayer(main);
        click(player, R.id.audio_player_next);
        // Two seconds covers preparation plus the error at 1 s. The failure stops playback and
        // closes the player but leaves the position on the failed song.
        run(2000);
        assertEquals(PlaybackState.STOPPED, state());
        assertTrue(player.isFinishing());
        assertEquals(1, at());

        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 300));
        // With the normal media info restored, play on the mini player retries that same index 1
        // instead of moving on.
        click(main, R.id.ctrl_play_pause);
        run(1000);
        assertEquals(PlaybackState.PLAYING, state());
        assertEquals(1, at());
    }

    @Test
    public void radioStationPlaysAsStream() {
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        ListView stations = loaded(radio, R.id.radio_list);
        MediaData station = (MediaData) stations.getItemAtPosition(0);
        shadowOf(stations).performItemClick(0);
        run(1000);
        // Stations load with music type 1 and play from an http stream URL.
        assertEquals(1, manager.getCurrentItem().getMusicType());
        assertTrue(manager.getCurrentItem().getMediaUrl().startsWith("http://"));
        assertEquals(station.getTitle(), text(radio, R.id.music_title));
        assertEquals(PlaybackState.PLAYING, state());

        MusicPlayerActivity player = openPlayer(radio);
        // A station's option list has no download entry, so add to playlist comes first.
        assertEquals(player.getString(R.string.addto_playlist), songOptions(player).getItem(0).toString());
    }
}
