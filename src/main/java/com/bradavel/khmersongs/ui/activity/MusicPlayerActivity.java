/*
 * Runs the now-playing screen for the shared PlaylistManager held by App, showing artwork, titles,
 * the "n/total" position, a seek bar and the transport, repeat and shuffle buttons. onResume
 * fetches the manager, registers this activity as playlist and progress listener, then replays the
 * manager's current item, state and progress through those same callbacks so the views fill at
 * once; onPause unregisters both. Playback states swap the controls with a loading bar, item
 * changes reload artwork and text and report a view to the server when online, and progress ticks
 * drive the seek bar unless the user is dragging it. Repeat and shuffle live in static
 * MediaService flags that this screen both reads and flips. The options menu opens a playlist
 * dialog for the current item or the system audio-effect panel bound to
 * MediaService.audioSessionId.
 */
package com.bradavel.khmersongs.ui.activity;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.dialog.AddToShowPlaylistDialog;
import com.bradavel.khmersongs.dialog.CustomBottomSheetDialogFragment;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.imageLoader.ImageLoader;
import com.bradavel.khmersongs.manager.PlaylistManager;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.services.MediaService;
import com.bradavel.khmersongs.services.client.RequestUpdateViewMusicBySongId;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import java.util.Formatter;
import java.util.Locale;

public class MusicPlayerActivity extends AppCompatActivity implements PlaylistListener<MediaData>, ProgressListener {
    /**
     * Intent extra key for the starting playlist index, read into selectedPosition with a default
     * of 0.
     */
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    private PlaylistManager playlistManager;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private ImageButton songListButton;
    private ImageLoader imageLoader;
    private ProgressBar loadingBar;
    private ImageView artworkView;
    private TextView currentPositionView;
    private TextView durationView;
    private TextView musicTitle, albumTitle;
    private SeekBar seekBar;
    private int selectedPosition = 0;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; while set, onProgressUpdated
     * leaves the seek bar and position text alone so playback ticks do not pull the thumb away
     * from the finger.
     */
    private boolean userInteracting;
    /**
     * Raised on every item change and cleared by the first progress update with a positive
     * duration, so the seek bar max and duration text are set once per track; earlier ticks with
     * duration 0 are ignored.
     */
    private boolean shouldSetDuration;

    /**
     * Shared by every formatMs call; formatMs clears it before each format so the returned string
     * holds only the latest result.
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupWindowAnimations();
        // Extras are read and views bound here, before onResume registers the listeners, so no
        // callback can reach a view that has not been found yet.
        retrieveExtras();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download_music, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home in the action bar behaves like the back key.
                onBackPressed();
                break;

            case R.id.action_download_audio:
                // With no current item the menu entry does nothing.
                if (playlistManager.getCurrentItem() != null){
                    // Music type 0 gets showAlertOptionDialog; every other type gets
                    // showAlertOptionNoDownloadDialog, both for the current item.
                    if (playlistManager.getCurrentItem().getMusicType() == 0) {
                        new AddToShowPlaylistDialog(MusicPlayerActivity.this).showAlertOptionDialog(playlistManager.getCurrentItem());
                    }else {
                        new AddToShowPlaylistDialog(MusicPlayerActivity.this).showAlertOptionNoDownloadDialog(playlistManager.getCurrentItem());
                    }
                }
                break;

            case R.id.action_eq:
                try{
                    // Equalizer
                    Intent equalizerIntent = new Intent();
                    equalizerIntent.setAction(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    // The intent is only sent when some installed activity resolves it, so devices
                    // without an effects panel ignore this entry; the session id tells the panel
                    // which playback to attach to.
                    if ((equalizerIntent.resolveActivity(getPackageManager())) != null) {
                        equalizerIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                        equalizerIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MediaService.audioSessionId);
                        startActivityForResult(equalizerIntent,100);
                    }
                }catch (Exception e){
                    // Any failure while building or starting the intent is printed and otherwise
                    // ignored.
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the manager holds no reference to this
        // activity and sends no UI callbacks while it is paused.
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);
    }

    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.PlaybackState playbackState) {
        // STOPPED closes the screen; the three transitional states hide the controls behind the
        // loading bar; PLAYING and PAUSED restore the controls with the pause or play icon. Any
        // other state changes nothing.
        switch (playbackState) {
            case STOPPED:
                finish();
                break;
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                restartLoading();
                break;
            case PLAYING:
                doneLoading(true);
                break;
            case PAUSED:
                doneLoading(false);
                break;
        }

        return true;
    }

    @Override
    public boolean onPlaylistItemChanged(@Nullable MediaData currentItem, boolean hasNext, boolean hasPrevious) {
        // A new track needs its own duration, taken from the next progress update that has one.
        shouldSetDuration = true;
        nextButton.setEnabled(hasNext);
        previousButton.setEnabled(hasPrevious);

        if (currentItem != null) {
            // The check reads the manager's current item type, not the currentItem parameter: type
            // 3 goes through ImageLoader, anything else through Glide, resized to 250x250,
            // centre-cropped, with the launcher icon as placeholder and error image.
            if (playlistManager != null && playlistManager.getCurrentItem().getMusicType() != 3){
                Glide.with(this)
                        .load(currentItem.getArtworkUrl())
                        .override(250,250)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .centerCrop()
                        .into(artworkView);
            }else {
                imageLoader.DisplayImage(currentItem.getArtworkUrl(), artworkView);
            }

            int itemCount = playlistManager.getItemCount();
            // Shown one-based: current position 2 of 10 items gives the title "3/10".
            setTitle((playlistManager.getCurrentPosition() + 1) + "/" + itemCount);
            musicTitle.setText(currentItem.getTitle());
            albumTitle.setText(currentItem.getAlbum());
            // Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
            musicTitle.setSelected(true);

            //update view and count when play music, once per item change, not on a resume's replay
            if (playlistManager.takeViewCount() && NetUtils.isConnectingToInternet(MusicPlayerActivity.this)) {
                updateSongView(currentItem.getMusicId());
            }
        }
        // Only switches the shuffle icon on; with shuffle off the icon is left as it is.
        if (MediaService.shuffle)
            updateShuffleImage(true);

        // The repeat flags are static and outlive this activity, so the icon is re-synced from
        // them on every item change.
        updateRepeatImageReload(); //Repeat or not
        return true;
    }

    @Override
    public boolean onProgressUpdated(@NonNull MediaProgress mediaProgress) {
        if (shouldSetDuration && mediaProgress.getDuration() > 0) {
            shouldSetDuration = false;
            setDuration(mediaProgress.getDuration());
        }

        if (!userInteracting) {
            // The buffered part in milliseconds, since the bar's max is the duration: duration
            // 200000 with buffer 0.5 gives 100000, half the bar.
            seekBar.setSecondaryProgress((int) (mediaProgress.getDuration() * mediaProgress.getBufferPercentFloat()));
            // The int cast holds positions up to about 24.8 days of milliseconds.
            seekBar.setProgress((int) mediaProgress.getPosition());
            currentPositionView.setText(formatMs(mediaProgress.getPosition()));
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetched on every resume, before registering; updateCurrentPlaybackInformation then
        // pushes the present state through the same callbacks new events use.
        playlistManager = App.getPlaylistManager();
        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);

        updateCurrentPlaybackInformation();
    }

    /**
     * Shows the buttons and hides the loading progress image
     */
    public void loadCompleted() {
        // Mirror of restartLoading; doneLoading calls this before setting the play/pause icon.
        playPauseButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        songListButton.setVisibility(View.VISIBLE);
        repeatButton.setVisibility(View.VISIBLE);
        shuffleButton.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the buttons and shows the loading progress image
     */
    public void restartLoading() {
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not jump while
        // loading.
        playPauseButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        songListButton.setVisibility(View.INVISIBLE);
        repeatButton.setVisibility(View.INVISIBLE);
        shuffleButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void doneLoading(boolean isPlaying) {
        loadCompleted();
        updatePlayPauseImage(isPlaying);
    }

    public static String formatMs(long time) {
        // A negative time, such as an unknown position or duration, shows as "--:--".
        if (time < 0) {
            return "--:--";
        }

        // Each unit is taken modulo the next larger one: 3725000 ms gives sec 5, min 2, hour 1,
        // printed "1:02:05"; 65000 ms gives "01:05". Whole days are dropped by the modulo
        // 86400000.
        long sec = (time % 60000) / 1000;
        long min = (time % 3600000) / 60000;
        long hour = (time % 86400000) / 3600000;

        // Formatter appends to formatBuilder, so it must be emptied first or the result would
        // include every earlier time.
        formatBuilder.setLength(0);
        return hour > 0 ? formatter.format("%d:%02d:%02d", hour, min, sec).toString()
                : formatter.format("%02d:%02d", min, sec).toString();
    }

    private void init() {
        // Views must be bound before setupListeners attaches handlers to them.
        retrieveViews();
        setupListeners();
    }

    private void retrieveExtras() {
        // The launching intent must carry an extras bundle, since getExtras() is used directly; a
        // missing key gives index 0.
        selectedPosition = getIntent().getExtras().getInt(EXTRA_INDEX, 0);
    }

    private void retrieveViews() {
        // Used only for artwork of music type 3 in onPlaylistItemChanged.
        imageLoader = new ImageLoader(MusicPlayerActivity.this);
        loadingBar = (ProgressBar)findViewById(R.id.audio_player_loading);
        artworkView = (ImageView)findViewById(R.id.audio_player_image);
        currentPositionView = (TextView)findViewById(R.id.audio_player_position);
        durationView = (TextView)findViewById(R.id.audio_player_duration);
        seekBar = (SeekBar)findViewById(R.id.audio_player_seek);

        previousButton = (ImageButton)findViewById(R.id.audio_player_previous);
        playPauseButton = (ImageButton)findViewById(R.id.audio_player_play_pause);
        nextButton = (ImageButton)findViewById(R.id.audio_player_next);
        repeatButton = (ImageButton) findViewById(R.id.audio_player_repeat);
        shuffleButton = (ImageButton) findViewById(R.id.audio_player_shuffle);

        musicTitle = (TextView) findViewById(R.id.music_title);
        albumTitle = (TextView) findViewById(R.id.album_title);

        //View List Song
        songListButton = (ImageButton) findViewById(R.id.song_list);
    }

    private void setDuration(long duration) {
        // Max is set in milliseconds so progress, secondary progress and seek positions all share
        // that unit.
        seekBar.setMax((int) duration);
        durationView.setText(formatMs(duration));
    }

    private void setupListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBarChanged());

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokePrevious();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is not changed here; it follows when the manager reports PLAYING or
                // PAUSED to onPlaybackStateChanged.
                playlistManager.invokePausePlay();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokeNext();
            }
        });

        // Show Song List
        songListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // repeat off => repeatall => repeat one
                if (MediaService.repeatPlaylist == false && MediaService.repeatPlaylistOne == false){
                    MediaService.repeatPlaylist = true;
                    MediaService.repeatPlaylistOne = false;
                    repeatButton.setImageResource(R.drawable.ic_repeat_all_on);
                    Toast.makeText(MusicPlayerActivity.this, "Repeat All", Toast.LENGTH_SHORT).show();
                }else if (MediaService.repeatPlaylist == true && MediaService.repeatPlaylistOne == false){
                    MediaService.repeatPlaylist = false;
                    MediaService.repeatPlaylistOne = true;
                    repeatButton.setImageResource(R.drawable.ic_repeat_one_on);
                    Toast.makeText(MusicPlayerActivity.this, "Repeat this song", Toast.LENGTH_SHORT).show();
                }else if (MediaService.repeatPlaylistOne == true){
                    MediaService.repeatPlaylist = false;
                    MediaService.repeatPlaylistOne = false;
                    repeatButton.setImageResource(R.drawable.ic_repeat_off);
                    Toast.makeText(MusicPlayerActivity.this, "Repeat Off", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning shuffle on also sets shuffle_clicked and calls invokeShuffle on the
                // manager; turning it off only clears the flag and icon, with no manager call.
                if (!MediaService.shuffle) {
                    MediaService.shuffle = true;
                    MediaService.shuffle_clicked = true;
                    updateShuffleImage(true);
                    playlistManager.invokeShuffle();
                    Toast.makeText(MusicPlayerActivity.this, "Shuffle On", Toast.LENGTH_SHORT).show();
                } else{
                    MediaService.shuffle = false;
                    updateShuffleImage(false);
                    Toast.makeText(MusicPlayerActivity.this, "Shuffle Off", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        /**
         * Last position chosen by dragging, in milliseconds; -1 when no drag is in progress.
         */
        private int seekPosition = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are recorded; setProgress calls from onProgressUpdated arrive with
            // fromUser false and are ignored.
            if (fromUser) {
                seekPosition = progress;
                currentPositionView.setText(formatMs(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userInteracting = true;
            // Seeded with the current progress so a touch that never moves seeks back to where the
            // thumb already was.
            seekPosition = seekBar.getProgress();

            // invokeSeekStarted and invokeSeekEnded bracket one drag, giving the manager a single
            // seek target instead of one per drag step.
            playlistManager.invokeSeekStarted();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userInteracting = false;

            playlistManager.invokeSeekEnded(seekPosition);
            seekPosition = -1;
        }
    }

    /**
     * Sets up the slide from the bottom window animation.
     */
    private void setupWindowAnimations() {
        // The transitions API needs Lollipop; older versions open without the slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.slide_from_bottom);
            getWindow().setEnterTransition(transition);
        }
    }

    //Show Bottom Sheet Dialog Fragment with list Song
    private void showBottomSheet(){
        CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        // The tapped item's data is unused: playback restarts from Utility.getMusicList() at the
        // tapped position, and the sheet is dismissed only if play does not throw.
        bottomSheetDialogFragment.setCallback((data, position) -> {

            try {
                playlistManager.play(Utility.getMusicList(), position, 0, false);
                bottomSheetDialogFragment.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }

        });
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    private void startPlayback(boolean explicit) {
        if (explicit || playlistManager.getCurrentPosition() != selectedPosition) {
            playlistManager.setCurrentPosition(selectedPosition);
            playlistManager.play(0, false);
        }
    }

    /**
     * Retrieves the current information about the playback from the {@link PlaylistManager} and
     * fills the information elements.
     * <p/>
     * NOTE: This requires there to be a current item, otherwise {@link #onPlaylistItemChanged(MediaData, boolean, boolean)}
     * will never be called
     */
    private void updateCurrentPlaybackInformation() {
        // Null results leave the views as they are; STOPPED is skipped because passing it to
        // onPlaybackStateChanged would finish the activity.
        PlaylistItemChange<MediaData> itemChange = playlistManager.getCurrentItemChange();
        if (itemChange != null) {
            onPlaylistItemChanged(itemChange.getCurrentItem(), itemChange.hasNext(), itemChange.hasPrevious());
        }

        PlaylistServiceCore.PlaybackState playbackState = playlistManager.getCurrentPlaybackState();
        if (playbackState != PlaylistServiceCore.PlaybackState.STOPPED) {
            onPlaybackStateChanged(playbackState);
        }

        MediaProgress currentProgress = playlistManager.getCurrentProgress();
        if (currentProgress != null) {
            onProgressUpdated(currentProgress);
        }
    }

    private void updatePlayPauseImage(boolean isPlaying) {
        // The icon shows the action a tap will take: pause while playing, play while paused.
        int imageRes = isPlaying ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playPauseButton.setImageResource(imageRes);
    }

    private void updateRepeatImageReload() {
        //Repeat
        if (MediaService.repeatPlaylist == true || MediaService.repeatPlaylistOne == true){
            if (MediaService.repeatPlaylist == true && MediaService.repeatPlaylistOne == false){
                repeatButton.setImageResource(R.drawable.ic_repeat_all_on);
            }else if (MediaService.repeatPlaylistOne == true)
                repeatButton.setImageResource(R.drawable.ic_repeat_one_on);
        }else
            repeatButton.setImageResource(R.drawable.ic_repeat_off);
    }

    private void updateShuffleImage(boolean shuffleOn) {
        int imageRes = shuffleOn ? R.drawable.ic_shuffle_on : R.drawable.ic_shuffle_off;
        shuffleButton.setImageResource(imageRes);
    }

    /**
     * Sends a view-count update for the song; the response is only logged and no view depends on
     * it.
     */
    private void updateSongView(String musicId) {

        RequestUpdateViewMusicBySongId send = new RequestUpdateViewMusicBySongId(MusicPlayerActivity.this);
        send.setViewCount(musicId);
        send.setOnResponseCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("Update view Data", response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Log rejects a null message, and VolleyError often has none
                Log.e("Data Error", String.valueOf(volleyError.getMessage()));
            }
        });
        // The callback is attached before execute() so it is already set when the request is sent.
        send.execute();
    }

}
