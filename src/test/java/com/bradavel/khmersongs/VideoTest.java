/*
 * Drives the video screen against the test music server. Each test sets up VideoMainActivity and
 * waits for its first page of 30 channels. It then lays the grid out by hand so that rows get
 * bound or the end is reached, taps rows to play them in the single PlayerFragment, and hands the
 * video view a prepared player through Robolectric's shadows. Server answers come back on Volley's
 * threads, so every check that needs one idles the main looper until the expected state shows. The
 * last test calls RequestGetYoutube's reply parser directly on hand-written replies.
 */
package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavel.khmersongs.adapter.RecyclerChannelAdapter;
import com.bradavel.khmersongs.services.client.RequestGetYoutube;
import com.bradavel.khmersongs.services.server.OnResponseCallback;
import com.bradavel.khmersongs.ui.activity.VideoMainActivity;
import com.bradavel.khmersongs.ui.fragment.NewsChannelFragment;
import com.bradavel.khmersongs.ui.fragment.media.PlayerFragment;
import com.bradavel.khmersongs.widget.AspectRatioVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;

/**
 * Video: the video screen's TV channel grid (load, pages, refresh, offline), playing an http
 * channel and a video-id channel in PlayerFragment, the player's controls and the Video Channel
 * tab.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Server root that the media URLs are checked against.
     */
    private String mBase;

    @Before
    public void setUp() {
        // Dropping the web_server/ segment of the server URL leaves the root that media/video
        // paths hang from.
        mBase = TestUtil.setUp().getServerUrl().replace("web_server/", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the video screen and waits for the first page of channels. */
    private static ActivityController<VideoMainActivity> startVideo() {
        ActivityController<VideoMainActivity> screen = Robolectric.buildActivity(VideoMainActivity.class).setup();
        RecyclerView grid = screen.get().findViewById(R.id.recycler_channel);
        // The first page holds 30 channels; it arrives on a Volley thread and is delivered through
        // the main looper, hence the wait.
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 30);
        return screen;
    }

    private static VideoMainActivity openVideo() {
        return startVideo().get();
    }

    /**
     * Measuring and laying out with exact sizes decides which rows are bound: 600 px binds the
     * first rows so a tap finds a view holder, and 4000 px binds a whole page, which reaches the
     * grid's end and asks for the next page.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private static void tap(VideoMainActivity video, int position) {
        RecyclerView grid = video.findViewById(R.id.recycler_channel);
        layOut(grid, 600);
        // findViewHolderForAdapterPosition gives null for a row that is not bound, which is why
        // the grid is laid out first.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static PlayerFragment player(VideoMainActivity video) {
        // The player always sits in video_player_frame, so looking it up there also shows whether
        // a tap replaced it.
        return (PlayerFragment) video.getSupportFragmentManager().findFragmentById(R.id.video_player_frame);
    }

    /** Plays channel 1 (an http link) and lets its video report prepared with the given duration. */
    private AspectRatioVideoView playChannelOne(VideoMainActivity video, int duration) throws Exception {
        tap(video, 0);
        AspectRatioVideoView view = player(video).getView().findViewById(R.id.video_view);
        prepare(view, duration);
        return view;
    }

    /**
     * Robolectric plays nothing, so preparation is done by hand. The URL gets media info with this
     * duration so a MediaPlayer can take it as a source and prepare, the shadow reports the same
     * duration, and the video view's own prepared listener is called as it would be once real
     * playback became ready.
     */
    private static void prepare(AspectRatioVideoView view, int duration) throws Exception {
        ShadowVideoView shadow = shadowOf(view);
        String url = shadow.getVideoURIString();
        // A preparation delay of 0 lets prepare() return at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(url);
        mp.prepare();
        shadow.setDuration(duration);
        shadow.getOnPreparedListener().onPrepared(mp);
    }

    @Test
    public void channelGridLoadsPagesRefreshesAndShowsOffline() {
        VideoMainActivity video = openVideo();
        RecyclerView grid = video.findViewById(R.id.recycler_channel);
        RecyclerChannelAdapter adapter = (RecyclerChannelAdapter) grid.getAdapter();
        assertEquals("Apsara TV ទូរទស្សន៍", adapter.getItem(0).getChannel_name());
        // Laying the whole page out reaches the end of the grid: the next page is asked for.
        View progress = video.findViewById(R.id.progressbar);
        layOut(grid, 4000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The second page adds 4 channels, so 30 + 4 = 34 in all, and the last one has id "34".
        TestUtil.idleUntil(() -> adapter.getItemCount() == 34);
        assertEquals("34", adapter.getItem(33).getChannel_id());
        // Past the last channel the next page is empty and adds nothing.
        layOut(grid, 4000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestUtil.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(34, adapter.getItemCount());

        // A refresh empties the list at once and then loads page one again.
        TestUtil.pull(video);
        assertEquals(0, adapter.getItemCount());
        TestUtil.idleUntil(() -> adapter.getItemCount() == 30);
        assertEquals("1", adapter.getItem(0).getChannel_id());

        ConnectivityManager connectivity = video.getSystemService(ConnectivityManager.class);
        // With no active network the app sees itself offline: a pull only shows the toast, and the
        // 30 channels on screen stay, with the no-connection image hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestUtil.pull(video);
        assertEquals(video.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(30, adapter.getItemCount());
        assertEquals(View.GONE, video.findViewById(R.id.img_no_connection).getVisibility());

        // A screen that starts offline has no channels, so it shows the no-connection image over
        // an empty grid.
        VideoMainActivity offline = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.img_no_connection).getVisibility());
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.recycler_channel)).getAdapter().getItemCount());
    }

    @Test
    public void failedChannelPageHidesTheProgressAndPagingGoesOn() {
        VideoMainActivity video = openVideo();
        RecyclerView grid = video.findViewById(R.id.recycler_channel);
        View progress = video.findViewById(R.id.progressbar);
        // The server is shared by every test in the sandbox, so the failure is switched off again
        // in finally even if an assertion throws.
        TestUtil.server().setFailing("getchannels", true);
        try {
            layOut(grid, 4000);
            assertEquals(View.VISIBLE, progress.getVisibility());
            TestUtil.idleUntil(() -> progress.getVisibility() == View.GONE);
        } finally {
            TestUtil.server().setFailing("getchannels", false);
        }
        // After the failure the adapter did not change, so nothing asks for a new layout, and a
        // layout with the same sizes would be skipped. requestLayout forces the grid to bind again
        // and see its end, and the 34 shows that paging was not left blocked.
        grid.requestLayout();
        layOut(grid, 4000);
        TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 34);
    }

    @Test
    public void tappingHttpChannelPlaysIt() throws Exception {
        VideoMainActivity video = openVideo();
        tap(video, 0);
        View root = player(video).getView();
        AspectRatioVideoView view = root.findViewById(R.id.video_view);
        // Channel 1's link is a plain http URL, so it goes to the video view unchanged.
        assertEquals(mBase + "media/video/channel-1.mp4", shadowOf(view).getVideoURIString());
        // The loading indicator stays until the player reports it is prepared.
        assertEquals(View.VISIBLE, root.findViewById(R.id.loading).getVisibility());
        prepare(view, 10000);
        assertEquals(View.GONE, root.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.video_thumbnail).getVisibility());
        assertTrue(view.isPlaying());
    }

    @Test
    public void tappingVideoIdChannelResolvesItAndReusesThePlayer() throws Exception {
        VideoMainActivity video = openVideo();
        AspectRatioVideoView view = playChannelOne(video, 10000);
        PlayerFragment first = player(video);
        tap(video, 1);
        // Channel 2 holds only a video id. Its URL has to be resolved through the server's video
        // info, which takes a round trip, so the test waits until the view's URI carries the id.
        TestUtil.idleUntil(() -> shadowOf(view).getVideoURIString().contains("Frwu9IW4JkH"));
        assertTrue(shadowOf(view).getVideoURIString().startsWith(mBase + "media/video/Frwu9IW4JkH.mp4?itag=18&t="));
        // The same fragment instance takes the new video instead of a new player being added, and
        // it shows loading again until the new source is prepared.
        assertTrue(first == player(video));
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void playerControlsPlayPauseSeekAndFullScreen() throws Exception {
        ActivityController<VideoMainActivity> screen = startVideo();
        VideoMainActivity video = screen.get();
        AspectRatioVideoView view = playChannelOne(video, 10000);
        View root = player(video).getView();
        View bar = root.findViewById(R.id.video_controller_bar);
        assertEquals(View.GONE, bar.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A single down touch on the video is enough to bring up the controller bar.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());

        ImageButton playPause = root.findViewById(R.id.video_play_pause);
        // While the video plays the button offers pause; getCreatedFromResId tells which drawable
        // it shows.
        assertEquals(R.drawable.ic_media_pause_light, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.ic_media_play_light, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(view.isPlaying());

        SeekBar seek = root.findViewById(R.id.video_seek_bar);
        assertEquals(View.VISIBLE, seek.getVisibility());
        Bundle half = new Bundle();
        // Progress runs in thousandths of the duration: 500 of 1000 on a 10000 ms video is 5000
        // ms, shown as 00:05.
        half.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 500);
        // The accessibility action sets the progress as a user change, and that is what makes the
        // video seek.
        assertTrue(seek.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, half));
        assertEquals(5000, view.getCurrentPosition());
        assertEquals("00:05", ((TextView) root.findViewById(R.id.video_current_time)).getText().toString());

        ImageButton fullScreen = root.findViewById(R.id.video_full_screen);
        fullScreen.performClick();
        assertTrue(player(video).isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
        assertEquals(R.drawable.ic_fullscreen_exit_light, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        // Turning the screen keeps the screen and its playing video.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertTrue(video == screen.get());
        assertEquals(mBase + "media/video/channel-1.mp4", shadowOf(view).getVideoURIString());
        assertTrue(view == player(video).getView().findViewById(R.id.video_view));
        fullScreen.performClick();
        assertFalse(player(video).isFullScreen());
        // Leaving full screen hands the orientation back to the system.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, video.getRequestedOrientation());

        // A live stream reports no duration, so it has nothing to seek in.
        prepare(view, -1);
        assertEquals(View.GONE, seek.getVisibility());
    }

    @Test
    public void playerContinuesWhereItWasAfterAPauseOrLeavingTheScreen() throws Exception {
        ActivityController<VideoMainActivity> screen = startVideo();
        AspectRatioVideoView view = playChannelOne(screen.get(), 10000);
        PlayerFragment player = player(screen.get());
        // doPause followed by doResume must keep both the 5000 ms position and the playing state.
        view.seekTo(5000);
        player.doPause();
        player.doResume();
        assertTrue(view.isPlaying());
        assertEquals(5000, view.getCurrentPosition());
        screen.pause().stop();
        // A stopped screen's surface goes and the video's player with it, and so its position
        // (which ShadowVideoView keeps).
        view.seekTo(0);
        // The position was reset to 0 while stopped, so reading 5000 here proves the player
        // restores its saved position on the way back and does not just keep it.
        screen.restart().start().resume();
        assertEquals(5000, view.getCurrentPosition());
    }

    @Test
    public void videoChannelTabShows() {
        VideoMainActivity video = openVideo();
        TabLayout tabs = video.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("TV Channel", tabs.getTabAt(0).getText().toString());
        assertEquals("Video Channel", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // Selecting a tab scrolls the pager; 500 ms lets that settle.
        TestUtil.idleFor(500);
        ViewPager pager = video.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // The fragment returned for page 1 is the one already resumed and visible, so the adapter
        // hands out the instances it has added.
        NewsChannelFragment news = (NewsChannelFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(news.isResumed() && news.getUserVisibleHint());
        assertTrue(news.getView().getParent() == pager);
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** The "videos" RequestGetYoutube makes of a get_video_info reply. */
    private static JSONArray videos(String reply) throws Exception {
        // The anonymous subclass adds a parse method so parseVideoInfo runs on a given reply
        // without any network call.
        return new RequestGetYoutube(RuntimeEnvironment.getApplication()) {
            JSONObject parse() {
                return parseVideoInfo(reply);
            }
        }.parse().getJSONArray("videos");
    }

    @Test
    public void videoInfoListsStreamsOnceWithoutThreeDAndPrefersHls() throws Exception {
        // An unknown id: the stand-in answers as YouTube does, and there is nothing to play.
        RequestGetYoutube request = new RequestGetYoutube(RuntimeEnvironment.getApplication());
        request.setVideoId("nosuchvideo");
        // The callback runs later on the main looper, so the answer is caught in an array the
        // lambda can read.
        final JSONObject[] answer = new JSONObject[1];
        request.setOnResponseCallback(new OnResponseCallback<JSONObject>() {
            @Override
            public void onResponseSuccess(JSONObject obj) {
                answer[0] = obj;
            }
        });
        request.execute();
        TestUtil.idleUntil(() -> answer[0] != null);
        assertEquals("fail", answer[0].getString("status"));
        assertEquals("This video is unavailable.", answer[0].getString("reason"));
        assertEquals(0, answer[0].getJSONArray("videos").length());

        // Streams: a 3D one is skipped, a second of the same quality too; each gets the token.
        String streams = "url=" + enc("http://v/3d") + "&quality=hd720&stereo3d=1,"
                + "url=" + enc("http://v/m?x=1") + "&quality=medium,"
                + "url=" + enc("http://v/m2") + "&quality=medium,"
                + "url=" + enc("http://v/s") + "&quality=small";
        JSONArray videos = videos("status=ok&token=tok&url_encoded_fmt_stream_map=" + enc(streams));
        assertEquals(2, videos.length());
        assertEquals("http://v/m?x=1&t=tok", videos.getJSONObject(0).getString("url"));
        assertEquals("http://v/s&t=tok", videos.getJSONObject(1).getString("url"));

        // A live stream (hlsvp) is the only entry, whatever the stream map holds.
        videos = videos("status=ok&hlsvp=" + enc("http://v/live.m3u8") + "&url_encoded_fmt_stream_map=" + enc(streams));
        assertEquals(1, videos.length());
        assertEquals("http://v/live.m3u8", videos.getJSONObject(0).getString("url"));
    }
}
