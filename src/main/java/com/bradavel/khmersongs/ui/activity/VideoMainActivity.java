/*
 * Drawer screen with two tabs, "TV Channel" (KhmerTVChannelFragment) and "Video Channel"
 * (NewsChannelFragment). A tapped channel reaches loadVideo, which shows a PlayerFragment in
 * video_player_frame (created on the first video, reused afterwards) and plays the media in it.
 * The PlayerFragment has no parent fragment, so it reports its seeks and pauses to nobody.
 */
package com.bradavel.khmersongs.ui.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.databinding.ActivityVideoMainBinding;
import com.bradavel.khmersongs.helpers.BaseFragmentAdapter;
import com.bradavel.khmersongs.listeners.OnMediaController;
import com.bradavel.khmersongs.model.MediaObject;
import com.bradavel.khmersongs.ui.fragment.KhmerTVChannelFragment;
import com.bradavel.khmersongs.ui.fragment.NewsChannelFragment;
import com.bradavel.khmersongs.ui.fragment.media.PlayerFragment;

public class VideoMainActivity extends BaseActivity implements OnMediaController<MediaObject> {

    private ActivityVideoMainBinding mBinding;
    private String mTitle = "Khmer TV";

    @Override
    protected String getTitleText() {
        return mTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_video_main);
        setupToolbarAndDrawer();
        BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new KhmerTVChannelFragment());
        adapter.addFragment(new NewsChannelFragment());
        mBinding.viewPager.setAdapter(adapter);
        mBinding.tab.setupWithViewPager(mBinding.viewPager);
    }

    /**
     * The player is added with commitNow so its view and controller exist before setupPlayer,
     * which needs them.
     */
    @Override
    public void loadVideo(MediaObject media) {
        PlayerFragment player = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.video_player_frame);
        if (player == null) {
            player = new PlayerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.video_player_frame, player).commitNow();
        }
        player.setupPlayer(media);
    }
}
