/*
 * Shows the bottom media controls for the shared PlaylistManager: skip buttons, play/pause,
 * artwork, title, subtitle and a seek bar whose max, buffer and position follow playback progress.
 * The fragment registers itself as playlist and progress listener in onResume and unregisters in
 * onPause, so it gets callbacks only while resumed. On each resume it replays the manager's
 * current item, state and progress through those same callbacks to catch up. Item changes reset
 * the duration flag that onProgressUpdated consumes, and may send a view-count request for the new
 * song.
 */
package com.bradavel.khmersongs.ui.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.databinding.FragmentMediaControlBinding;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.imageLoader.ImageLoader;
import com.bradavel.khmersongs.manager.PlaylistManager;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.services.client.RequestUpdateViewMusicBySongId;
import com.bradavel.khmersongs.services.server.ResponseCallback;

public class MediaControlFragment extends Fragment implements PlaylistListener<MediaData>, ProgressListener {
    private PlaylistManager playlistManager;
    private FragmentMediaControlBinding mBinding;

    /**
     * Set on every item change and cleared by the first progress update with a positive duration,
     * so the seek bar max is set once per item.
     */
    private boolean shouldSetDuration;
    /**
     * Recorded by setCurrentPosition and compared with the manager's position in startPlayback;
     * starts at 0.
     */
    private int selectedPosition = 0;
    private void doneLoading(boolean nextImagePlay) {
        // Updates the UI elements
        updatePlayPauseImage(nextImagePlay);
    }

    /**
     * The long duration is narrowed to int for the seek bar, in the same units as the progress
     * values set in onProgressUpdated.
     */
    private void setDuration(long duration) {
        mBinding.ctrlTimeDuration.setMax((int) duration);
    }

    private void setupListeners() {
        //Setup the previous button listener
        mBinding.ctrlSkipPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokePrevious();
            }
        });

        //Setup the play/pause button listener
        mBinding.ctrlPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokePausePlay();
            }
        });

        //Setup the next button listener
        mBinding.ctrlSkipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokeNext();
            }
        });
    }

    /**
     * Replays in the order item, playback state, progress, so the item change sets
     * shouldSetDuration before the progress update reads it.
     */
    private void updateCurrentPlaybackInformation() {

        PlaylistItemChange<MediaData> itemChange = playlistManager.getCurrentItemChange();
        if (itemChange != null) {
            onPlaylistItemChanged(itemChange.getCurrentItem(), itemChange.hasNext(), itemChange.hasPrevious());
        }

        PlaylistServiceCore.PlaybackState playbackState = playlistManager.getCurrentPlaybackState();
        // A STOPPED state is not replayed, leaving the play/pause image as it was.
        if (playbackState != PlaylistServiceCore.PlaybackState.STOPPED) {
            onPlaybackStateChanged(playbackState);
        }

        MediaProgress progress = playlistManager.getCurrentProgress();
        if (progress != null) {
            onProgressUpdated(progress);
        }

    }

    /**
     * Also re-enables the button that restartLoading disables, so any handled state change makes
     * it clickable again.
     */
    private void updatePlayPauseImage(boolean isPlaying) {
        int resource = isPlaying ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        mBinding.ctrlPlayPause.setImageResource(resource);
        mBinding.ctrlPlayPause.setEnabled(true);
    }
    /**
     * Failures, including OutOfMemoryError while building or running the request, are only printed
     * or logged, and the count is not retried.
     */
    private void updateSongView(String songId) {
        try {

            RequestUpdateViewMusicBySongId req = new RequestUpdateViewMusicBySongId(getContext());
            req.setViewCount(songId);
            req.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onError(VolleyError error) {
                    Log.e("Data Error", String.valueOf(error.getMessage()));
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("Update view Data", response);
                }
            });

            req.execute();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_media_control, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registrations in onResume, so callbacks arrive only between resume and
        // pause.
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);
    }

    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.PlaybackState playbackState) {
        // RETRIEVING, PREPARING and PAUSED show the play icon and PLAYING the pause icon; any
        // other state changes nothing.
        switch (playbackState) {
            case RETRIEVING:
            case PREPARING: {
                doneLoading(false);
                break;
            }
            case PLAYING: {
                doneLoading(true);
                break;
            }
            case PAUSED: {
                doneLoading(false);
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onPlaylistItemChanged(@Nullable MediaData currentItem, boolean hasNext, boolean hasPrevious) {
        // Arms the one-time duration update for the new item even when currentItem is null, in
        // which case only the buttons change.
        shouldSetDuration = true;

        //Enables or disables the next button appropriately
        mBinding.ctrlSkipNext.setEnabled(hasNext);

        //Enables or disables the previous button appropriately
        mBinding.ctrlSkipPrev.setEnabled(hasPrevious);

        if (currentItem != null) {
            // Music type 3 artwork goes through ImageLoader; every other type is loaded by Glide
            // at 65 by 65 pixels, centre-cropped, with the launcher icon while loading and on
            // failure.
            if(currentItem.getMusicType() == 3) {
                new ImageLoader(getContext()).DisplayImage(currentItem.getThumbnailUrl(), mBinding.ctrlArtist);
            } else {
                Glide.with(this).load(currentItem.getThumbnailUrl())
                        .override(65, 65)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .centerCrop()
                        .into(mBinding.ctrlArtist);
            }

            // Counted once per item change, not on a resume's replay. Without a connection the view
            // count is not sent for this item and is not retried later.
            if(playlistManager.takeViewCount() && NetUtils.isConnectingToInternet(getContext())) {
               updateSongView(currentItem.getMusicId());
            }

            mBinding.musicTitle.setText(currentItem.getTitle());
            // The album is preferred; an empty or null album falls back to the artist.
            String subTitle = !TextUtils.isEmpty(currentItem.getAlbum()) ? currentItem.getAlbum() : currentItem.getArtist();
            mBinding.albumTitle.setText(subTitle);
            mBinding.musicTitle.setSelected(true);
        }

        return true;
    }

    @Override
    public boolean onProgressUpdated(@NonNull MediaProgress progress) {
        // A zero duration, reported before the length is known, is skipped so the max comes from
        // the first real value.
        if (shouldSetDuration && progress.getDuration() > 0) {
            shouldSetDuration = false;
            setDuration(progress.getDuration());
        }

        // Buffered part in the duration's units: a duration of 240000 with getBufferPercentFloat
        // at 0.25 gives 60000.
        mBinding.ctrlTimeDuration.setSecondaryProgress((int) (progress.getDuration() * progress.getBufferPercentFloat()));
        mBinding.ctrlTimeDuration.setProgress((int) progress.getPosition());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // playlistManager is first assigned here, so clicks and startPlayback work only once the
        // fragment has resumed.
        playlistManager = App.getPlaylistManager();
        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);

        updateCurrentPlaybackInformation();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupListeners();
    }

    /**
     * The button stays disabled until the next handled playback state runs updatePlayPauseImage.
     */
    public void restartLoading() {
        //Disables the play/pause button until the audio is loaded
        mBinding.ctrlPlayPause.setEnabled(false);
    }

    public void setCurrentPosition(int currentPosition) {
        this.selectedPosition = currentPosition;
    }

    /**
     * When the manager is already at the position set by setCurrentPosition, playback starts at
     * playlistItemPosition; otherwise it starts from item 0.
     */
    public void startPlayback(int playlistItemPosition) {

        if(playlistManager.getCurrentPosition() != selectedPosition) {
            playlistItemPosition = 0;
            playlistManager.play(playlistItemPosition, false);
        } else {
            playlistManager.play(playlistItemPosition, false);
        }
    }

}
