/*
 * Lists the user's playlists stored in Realm, opened from the drawer's playlist item. Tapping a
 * playlist makes its songs the play queue and plays the first one in the mini player. The row's
 * option button offers rename, which stores the new name in a Realm transaction, and delete, which
 * removes the playlist from Realm; the adapter is updated after each. The screen has the window
 * action bar with an up arrow and no drawer.
 */
package com.bradavel.khmersongs.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.RecyclerPlaylistAdapter;
import com.bradavel.khmersongs.listeners.OnRecyclerItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.PlaylistRealmModel;
import com.bradavel.khmersongs.model.SongRealmModel;
import com.bradavel.khmersongs.realm.RealmHelper;
import com.bradavel.khmersongs.utils.TypeFaceUtils;
import com.bradavel.khmersongs.utils.Utility;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class PlaylistActivity extends BaseActivity {

    private RecyclerPlaylistAdapter mAdapter;

    @Override
    protected String getTitleText() {
        return "Playlists";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(TypeFaceUtils.init(this).getTextWithFont(getTitleText()));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerPlaylistAdapter(this);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener<PlaylistRealmModel>() {
            @Override
            public void onItemClick(PlaylistRealmModel playlist) {
                playPlaylist(playlist);
            }
        });
        mAdapter.setOnRecyclerItemOptionClickListener(new OnRecyclerItemClickListener<PlaylistRealmModel>() {
            @Override
            public void onItemClick(PlaylistRealmModel playlist) {
                showOptionDialog(playlist);
            }
        });

        for (PlaylistRealmModel playlist : RealmHelper.getInstance(this).getPlaylist()) {
            mAdapter.add(playlist);
        }
    }

    /**
     * The playlist's songs become the play queue, starting with the first.
     */
    private void playPlaylist(PlaylistRealmModel playlist) {
        List<MediaData> songs = new ArrayList<>();
        for (SongRealmModel song : playlist.getSongs()) {
            songs.add(new MediaData(song));
        }
        Utility.setupPlaylistManager(songs, 0);
        onPositionSelected(0);
    }

    /**
     * Row 0 renames the playlist, row 1 deletes it.
     */
    private void showOptionDialog(final PlaylistRealmModel playlist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TypeFaceUtils.init(this).getTextWithFont(playlist.getPlaylist_name()))
                .setItems(new String[]{"Rename", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                showRenameDialog(playlist);
                                break;
                            case 1:
                                deletePlaylist(playlist);
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Asks for a new name with the create-playlist field, filled with the current name. An empty
     * name changes nothing.
     */
    private void showRenameDialog(final PlaylistRealmModel playlist) {
        View editView = LayoutInflater.from(this).inflate(R.layout.editplaylist_item, null);
        final EditText playlistNameEdit = (EditText) editView.findViewById(R.id.add_playlist);
        playlistNameEdit.setText(playlist.getPlaylist_name());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rename playlist").setView(editView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(playlistNameEdit.getText())) {
                            final String name = playlistNameEdit.getText().toString().trim();
                            // The playlist is the stored object itself, so changing it inside the
                            // transaction is what saves the new name.
                            RealmHelper.getInstance(PlaylistActivity.this).getRealm().executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    playlist.setPlaylist_name(name);
                                }
                            });
                            mAdapter.update(playlist, playlist);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private void deletePlaylist(final PlaylistRealmModel playlist) {
        RealmHelper.getInstance(this).getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(PlaylistRealmModel.class).equalTo("id", playlist.getId()).findAll().deleteAllFromRealm();
            }
        });
        mAdapter.remove(playlist);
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
