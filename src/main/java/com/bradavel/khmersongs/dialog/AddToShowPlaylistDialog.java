/*
 * Builds the per-song option menus and the dialogs behind them: an option list leads to
 * downloading the song, adding it to a playlist stored in Realm, or opening its video. The option
 * a user taps is mapped by its position to a handler, so the order of each options array matters.
 * addSongToPlaylist shows a picker of existing playlists and, from its button, a second dialog
 * that creates a playlist holding the song. Both dialogs are kept in fields so that either can
 * close both. A download first goes through a storage-permission check, then a network check and a
 * duplicate check against saved downloads before a DownloadMusicTask runs.
 */
package com.bradavel.khmersongs.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.PlaylistAdapter;
import com.bradavel.khmersongs.helpers.DownloadMusicTask;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.PlaylistRealmModel;
import com.bradavel.khmersongs.model.SongDownloadModel;
import com.bradavel.khmersongs.model.SongRealmModel;
import com.bradavel.khmersongs.realm.RealmHelper;
import com.bradavel.khmersongs.utils.ArrayAdapterWithIcon;
import com.bradavel.khmersongs.utils.CustomTypefaceSpan;
import com.bradavel.khmersongs.utils.Utility;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class AddToShowPlaylistDialog {

    /**
     * Hosts every dialog, resolves strings and receives the permission request and the video
     * intents.
     */
    private Activity activity;
    /**
     * Each call to addSongToPlaylist replaces showPlaylistDialog, and each press of the create
     * button replaces showCreatePlaylistDialog.
     */
    private AlertDialog showPlaylistDialog, showCreatePlaylistDialog;
    /**
     * Static so that the static startDownloadSong can style its toasts; every new instance reloads
     * it from the assets, and it stays null until a constructor has run.
     */
    private static Typeface customFont;

    public AddToShowPlaylistDialog(Activity activity) {
        this.activity = activity;
        customFont = Typeface.createFromAsset(activity.getAssets(), "Kh-Battambang.ttf");
    }

    /**
     * Handlers are chosen by index: 0 downloads, 1 adds to a playlist and 2 opens the video. Index
     * 2 exists only when the song has a video id, so a song without one gets a two-entry menu.
     */
    public void showAlertOptionDialog(final MediaData data) {

        String[] options;

        if (Utility.isEmptyString(data.getVideoId())) {
            options = new String[]{
                    activity.getResources().getString(R.string.download_song),
                    activity.getResources().getString(R.string.addto_playlist)};
        } else {
            options = new String[]{
                    activity.getResources().getString(R.string.download_song),
                    activity.getResources().getString(R.string.addto_playlist),
                    activity.getResources().getString(R.string.view_video)};
        }

        // Icons pair with the options by position: download first, then playlist.
        Integer[] imageId = {
                R.drawable.icon_download_songs,
                R.drawable.icon_playlist_songs};

        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(activity, options, imageId);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        checkStoragePermission(activity, data);
                        break;
                    case 1:
                        addSongToPlaylist(data);
                        break;
                    case 2:
                        openVideo(data);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Without the download entry the indices shift: 0 adds to a playlist and 1 opens the video,
     * and the video entry appears only when a video id is present.
     */
    public void showAlertOptionNoDownloadDialog(final MediaData data) {

        String[] options;

        if (Utility.isEmptyString(data.getVideoId())) {
            options = new String[]{
                    activity.getResources().getString(R.string.addto_playlist)};
        } else {

            options = new String[]{
                    activity.getResources().getString(R.string.addto_playlist),
                    activity.getResources().getString(R.string.view_video)};
        }

        // Plain text rows with no icons, unlike the full menu.
        ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, options);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        addSongToPlaylist(data);
                        break;
                    case 1:
                        openVideo(data);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Tapping a playlist appends a copy of the song to that playlist's song list inside a Realm
     * transaction. The header button opens a second dialog that creates a new playlist holding
     * only this song. Both paths show a toast in the Khmer font and close the picker.
     */
    private void addSongToPlaylist(final MediaData data) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.addplaylist_item, null);

        final ListView playlistListView = (ListView) view.findViewById(R.id.listview_playlist);
        ImageButton createPlaylistButton = (ImageButton) view.findViewById(R.id.create_playlist);

        final PlaylistAdapter adapter = new PlaylistAdapter(activity);

        // Every stored playlist is loaded into the adapter once; the list is not refreshed while
        // the dialog stays open.
        RealmResults<PlaylistRealmModel> playlistRealmModels = RealmHelper.getInstance(activity).getPlaylist();
        Log.i("On", "playlist=" + playlistRealmModels.toString());
        for (PlaylistRealmModel result : playlistRealmModels) {
            adapter.addItem(result);
        }
        playlistListView.setAdapter(adapter);
        playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes from the Realm results, so its song list can be changed in place
                // inside the transaction below.
                final PlaylistRealmModel item = (PlaylistRealmModel) adapter.getItem(position);
                final SongRealmModel model = new SongRealmModel();
                model.setMusic_id(data.getMusicId());
                model.setTitle(data.getTitle());
                model.setAlbum(data.getAlbum());
                model.setAvatar(data.getThumbnailUrl());
                model.setImageAlbum(data.getArtworkUrl());
                model.setMusic_url(data.getMediaUrl());
                model.setMusic_duration(data.getDuration());
                model.setVideo_id(data.getVideoId());

                // Realm allows changes to a managed object's list only inside a write transaction.
                RealmHelper.getInstance(activity).getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        item.getSongs().add(model);
                    }
                });

                SpannableString s = new SpannableString(activity.getString(R.string.addsong_playlist_suucess));
                // The custom font is applied to the whole message, from index 0 to its length.
                s.setSpan(new CustomTypefaceSpan("", customFont), 0, s.length(), 10);
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                // Closing the picker after the add means each opening adds the song to one
                // playlist.
                showPlaylistDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Song to Playlist").setView(view);
        // Assigned before any row tap or create press can happen, since the handlers for both
        // dismiss this dialog.
        showPlaylistDialog = builder.create();
        showPlaylistDialog.show();

        // The edit view is inflated once per picker, so reopening the create dialog from the same
        // picker reuses that view and its text, once taken out of the dialog it was last shown in.
        final View editView = LayoutInflater.from(activity).inflate(R.layout.editplaylist_item, null);
        final EditText playlistNameEdit = (EditText) editView.findViewById(R.id.add_playlist);
        createPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A view can have only one parent, and Android throws when adding a view that
                    // already has one. The edit view is therefore detached from the dialog that
                    // last showed it before it is set on the new one.
                    if (editView.getParent() != null) {
                        ((ViewGroup) editView.getParent()).removeView(editView);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getText(
                            R.string.createplaylist_title)).setView(editView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The check runs on the raw text, and trimming is applied only to the
                            // stored name. An empty field closes both dialogs without saving
                            // anything.
                            if (!TextUtils.isEmpty(playlistNameEdit.getText())) {

                                PlaylistRealmModel playlist = new PlaylistRealmModel();
                                // The id is the current time in milliseconds as a string, a
                                // 13-digit number.
                                playlist.setId(String.valueOf(System.currentTimeMillis()));
                                playlist.setPlaylist_name(playlistNameEdit.getText().toString().trim());

                                RealmList<SongRealmModel> songRealmModels = new RealmList<>();
                                // The new playlist starts with exactly one song, the one whose
                                // menu opened this dialog.
                                songRealmModels.add(getSongToRealmObject(data));

                                playlist.setSongs(songRealmModels);

                                // Persisting the playlist and its song list is left to
                                // RealmHelper.createPlaylist.
                                RealmHelper.getInstance(activity).createPlaylist(playlist);
                                SpannableString s = new SpannableString(activity.getString(R.string.create_playlist_success));
                                s.setSpan(new CustomTypefaceSpan("", customFont), 0, s.length(), 10);
                                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                                showCreatePlaylistDialog.dismiss();
                                showPlaylistDialog.dismiss();
                            } else {
                                showCreatePlaylistDialog.dismiss();
                                showPlaylistDialog.dismiss();
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel closes both the create dialog and the picker behind it.
                            dialogInterface.dismiss();
                            if (showPlaylistDialog != null) {
                                showPlaylistDialog.dismiss();
                            }
                        }
                    });
                    showCreatePlaylistDialog = builder.create();
                    showCreatePlaylistDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Below Marshmallow, storage permission is granted at install, so the download starts at once.
     * On newer versions, a missing permission leads to a runtime request, and this call returns
     * without downloading; nothing here retries after the user answers.
     */
    private void checkStoragePermission(Activity activity, MediaData data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startDownloadSong(activity, data);
        } else {
            // Only write permission is checked, while the request asks for both read and write.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // ask for permission
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);

            } else {
                // Permission is already available, start the download
                startDownloadSong(activity, data);
            }
        }
    }

    /**
     * Copies the song's fields into a new SongRealmModel that Realm does not yet manage, using the
     * same field mapping as the row-tap handler above.
     */
    private SongRealmModel getSongToRealmObject(MediaData data) {
        final SongRealmModel songRealmModel = new SongRealmModel();
        songRealmModel.setMusic_id(data.getMusicId());
        songRealmModel.setTitle(data.getTitle());
        songRealmModel.setAlbum(data.getAlbum());
        songRealmModel.setAvatar(data.getThumbnailUrl());
        songRealmModel.setImageAlbum(data.getArtworkUrl());
        songRealmModel.setMusic_url(data.getMediaUrl());
        songRealmModel.setMusic_duration(data.getDuration());
        songRealmModel.setVideo_id(data.getVideoId());
        return songRealmModel;
    }

    /**
     * The YouTube app is tried first through its vnd.youtube scheme. If no activity handles that
     * intent, the watch-page URL opens in whatever handles web links. The outer catch prints any
     * other failure, including when neither intent resolves.
     */
    private void openVideo(MediaData data) {
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + data.getVideoId()));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + data.getVideoId()));
            try {
                activity.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                activity.startActivity(webIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it works only through the passed context and the static font. With no network it
     * shows a toast and stops. Otherwise it looks up a saved download with the same music_id and
     * starts a DownloadMusicTask only when none is found; a match shows the already-downloaded
     * message.
     */
    private static void startDownloadSong(final Context context, final MediaData data) {
        if (Utility.isNetworkConnected(context)) {
            RealmHelper.getInstance(context).getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Of this model, only music_id is read below, as the lookup key.
                    final SongDownloadModel songDownloadModel = new SongDownloadModel();
                    songDownloadModel.setTitle(data.getTitle());
                    songDownloadModel.setMusic_id(data.getMusicId());
                    songDownloadModel.setMusic_duration(data.getDuration());
                    songDownloadModel.setMusic_url(data.getMediaUrl());
                    songDownloadModel.setAlbum(data.getAlbum());
                    songDownloadModel.setAvatar(data.getThumbnailUrl());
                    songDownloadModel.setImageAlbum(data.getArtworkUrl());
                    songDownloadModel.setVideo_id(data.getVideoId());

                    // Downloads are matched by music_id: any saved row with the same id counts as
                    // a duplicate.
                    SongDownloadModel realmSong = realm.where(SongDownloadModel.class).equalTo("music_id", songDownloadModel.getMusic_id()).findFirst();
                    if (realmSong == null) {
                        // The task is started from inside the transaction callback; whether it
                        // records the download is left to DownloadMusicTask.
                        new DownloadMusicTask(context, data).execute();
                    } else {
                        SpannableString s = new SpannableString(context.getString(R.string.getfilealready));
                        s.setSpan(new CustomTypefaceSpan("", customFont), 0, s.length(), 20);
                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            String noInternetText = "have no internet";
            SpannableString styledNoInternetText = new SpannableString(noInternetText);
            styledNoInternetText.setSpan(new CustomTypefaceSpan("", customFont), 0, noInternetText.length(), 20);
            Toast.makeText(context, styledNoInternetText, Toast.LENGTH_SHORT).show();
        }
    }
}
