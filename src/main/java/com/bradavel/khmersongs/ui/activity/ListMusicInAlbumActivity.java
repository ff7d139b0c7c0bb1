/*
 * Lists the songs of one album, whose id and name arrive as Intent extras set by launch. When
 * online, onCreate and swipe-to-refresh both request that album's songs, and a non-empty response
 * replaces the adapter contents with MediaData-wrapped SongModel items. Tapping a row passes the
 * adapter's full song list and the position to Utility.setupPlaylistManager and then to
 * onPositionSelected. The adapter's own item click opens the add-to-playlist dialog instead. The
 * progress bar, refresh spinner and no-connection image are shared view state, switched by the
 * request callback and the offline branches.
 */
package com.bradavel.khmersongs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.MyAdapter;
import com.bradavel.khmersongs.dialog.AddToShowPlaylistDialog;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.AlbumModel;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.SongModel;
import com.bradavel.khmersongs.services.client.RequestGetMusicByAbumId;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMusicInAlbumActivity extends BaseActivity {

    private MyAdapter myAdapter;
    private ProgressBar mProgressBar;
    private ImageView noConnectionView;
    private SwipeRefreshLayout mSwipeRefresh;

    // Query Data From Server Accordingly Albums
    private void getDataFromServer(String id) {
        // The refresh spinner is turned off before the request goes out, so it never tracks the
        // request itself.
        mSwipeRefresh.setRefreshing(false);
        RequestGetMusicByAbumId request = new RequestGetMusicByAbumId(this);
        request.setKey(id);
        request.setOnResponseCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The progress bar is shown only while the response is parsed, and every path
                // through the parse hides it again.
                setLoading(true);
                mSwipeRefresh.setRefreshing(false);

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.getJSONArray("result");
                    if (array.length() > 0) {
                        // The list is cleared only when the response has songs, so an empty result
                        // keeps the songs already shown.
                        myAdapter.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            SongModel songModel = new SongModel();
                            songModel.setMusic_id(object.getString("id"));
                            songModel.setTitle(object.getString("music_title"));
                            songModel.setMusic_url(object.getString("music_path"));
                            songModel.setAvatar(object.getString("image_thumb"));
                            songModel.setImageAlbum(object.getString("image_album"));
                            songModel.setAlbum(object.getString("albums"));
                            songModel.setMusic_duration(object.getString("music_duration"));
                            songModel.setTotal_view(object.getString("music_view"));
                            songModel.setTotal_download(object.getString("music_down"));
                            // Every song built from this response gets music type 0.
                            songModel.setMusic_type(0);
                            myAdapter.addItem(new MediaData(songModel));
                        }
                        setLoading(false);

                    } else {
                        setLoading(false);
                    }
                } catch (JSONException e1) {
                    // A missing key stops the loop with the list already cleared, so only the
                    // songs parsed before it remain.
                    e1.printStackTrace();
                    setLoading(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
                Log.e("Data Error", "" + error.getMessage());

            }
        });
        request.execute();
    }

    // Launch from other activities
    public static void launch(Activity activity, AlbumModel albumModel) {
        // The extra keys "Id" and "AbumName" must match those read in onCreate and onRefresh.
        Intent intent = new Intent(activity, ListMusicInAlbumActivity.class);
        intent.putExtra("Id", albumModel.getAlbum_id());
        intent.putExtra("AbumName", albumModel.getAlbum_name());
        activity.startActivity(intent);
    }

    private void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getTitleText() {
        // No fixed title; onCreate sets the album name as the title instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_music_in_album);

        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noConnectionView = (ImageView) findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.isConnectingToInternet(ListMusicInAlbumActivity.this)) {
                    if (ListMusicInAlbumActivity.this.getIntent() != null) {
                        setLoading(false);
                        // Reloads the same album using the id from the launching Intent, whose
                        // extras must be present.
                        getDataFromServer(getIntent().getExtras().getString("Id"));
                        noConnectionView.setVisibility(View.GONE);
                    }
                } else {
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    Toast.makeText(ListMusicInAlbumActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG).show();
                    // Offline, the no-connection image appears only when the list is empty.
                    if (myAdapter.getCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The refresh listener above reads myAdapter only when it fires, after this assignment.
        myAdapter = new MyAdapter(this);
        ListView listView = (ListView) findViewById(R.id.musicalbum_list);
        listView.setAdapter(myAdapter);
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData mediaData) {
                // Handle add to playlist
                new AddToShowPlaylistDialog(ListMusicInAlbumActivity.this).showAlertOptionDialog(mediaData);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Handle list item click
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                // The same position selects the song inside the playlist that was just set up.
                onPositionSelected(position);
            }
        });

        // Check connect to Internet
        if (NetUtils.isConnectingToInternet(ListMusicInAlbumActivity.this)) {
            if (getIntent() != null) {
                setLoading(false);
                mSwipeRefresh.setRefreshing(false);
                // The album name extra becomes the screen title before the songs load.
                setTitle(getIntent().getExtras().getString("AbumName"));
                getDataFromServer(getIntent().getExtras().getString("Id"));
                noConnectionView.setVisibility(View.GONE);
            }
        } else {
            setLoading(false);
            mSwipeRefresh.setRefreshing(false);
            Toast.makeText(ListMusicInAlbumActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG).show();

            if (myAdapter.getCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) button behaves like the back key and returns to the previous
                // screen.
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
