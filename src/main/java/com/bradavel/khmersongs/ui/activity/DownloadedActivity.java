/*
 * Lists the songs downloaded to this device, as stored in Realm by DownloadMusicTask, and plays
 * their local files. It is opened from the drawer's download item and from the download-complete
 * notification. Tapping a row makes the whole list the play queue and plays that song in the mini
 * player; the overflow icon opens the song options without download, as the player does for songs
 * that are not on the server list. The empty text shows when nothing has been downloaded. The
 * screen has the window action bar with an up arrow and no drawer.
 */
package com.bradavel.khmersongs.ui.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.SongNoFilterAdapter;
import com.bradavel.khmersongs.databinding.ActivityLocalTrackBinding;
import com.bradavel.khmersongs.dialog.AddToShowPlaylistDialog;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.SongDownloadModel;
import com.bradavel.khmersongs.realm.RealmHelper;
import com.bradavel.khmersongs.utils.TypeFaceUtils;
import com.bradavel.khmersongs.utils.Utility;

public class DownloadedActivity extends BaseActivity {

    private ActivityLocalTrackBinding mBinding;
    private SongNoFilterAdapter mAdapter;

    @Override
    protected String getTitleText() {
        return "Downloaded Songs";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_local_track);

        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(TypeFaceUtils.init(this).getTextWithFont(getTitleText()));

        mAdapter = new SongNoFilterAdapter(this);
        mBinding.localSongList.setAdapter(mAdapter);
        mAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData mediaData) {
                new AddToShowPlaylistDialog(DownloadedActivity.this).showAlertOptionNoDownloadDialog(mediaData);
            }
        });
        mBinding.localSongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Utility.setupPlaylistManager(mAdapter.getSongModels(), position);
                onPositionSelected(position);
            }
        });

        // Each song's media url is the path of its downloaded file.
        for (SongDownloadModel song : RealmHelper.getInstance(this).getSongs()) {
            mAdapter.addItem(new MediaData(song));
        }
        mBinding.progressbar.setVisibility(View.GONE);
        mBinding.emptysongItem.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // No drawer on this screen, so a back press finishes it.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
