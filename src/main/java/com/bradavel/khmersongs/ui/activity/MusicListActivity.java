/*
 * Shows the songs of one singer. launch puts the singer's id and name into the intent, onCreate
 * reads them to set the title and fetch the list, and pull-to-refresh repeats the fetch. Each
 * entry of the server reply's "result" array becomes a SongModel, wrapped in MediaData and added
 * to MyAdapter, which backs the list view and its text filter. Tapping a row hands the adapter's
 * songs and the row position to the playlist manager, while the adapter's own item click opens the
 * add-to-playlist dialog. Without a connection, a toast appears and an image replaces an empty
 * list.
 */
package com.bradavel.khmersongs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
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
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.SingerModel;
import com.bradavel.khmersongs.model.SongModel;
import com.bradavel.khmersongs.services.client.RequestGetMusicBySingerId;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListActivity extends BaseActivity{
    private MyAdapter myAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView noConnectionView;
    private ProgressBar mProgressBar;

    /**
     * Fetches songs for the given singer id, which is the "Id" extra. The list is replaced only
     * when the reply holds at least one song, and the progress bar shows only while that reply is
     * being parsed.
     */
    private void getDataFromServer(String singerId) {
        setLoading(false);
        RequestGetMusicBySingerId requestGetMusicBySingerId = new RequestGetMusicBySingerId(this);
        requestGetMusicBySingerId.setKey(singerId);
        requestGetMusicBySingerId.setOnResponseCallback(new ResponseCallback() {
            @Override
            public void onError(VolleyError e) {
                mSwipeRefresh.setRefreshing(false);
                setLoading(false);
                Log.e("Data Error", "" + e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                // Stops the pull-to-refresh spinner once a successful reply has arrived.
                mSwipeRefresh.setRefreshing(false);
                setLoading(true);
                JSONObject mainJSONResult = null;
                try {
                    mainJSONResult = new JSONObject(response);
                    JSONArray jsonArray =mainJSONResult.getJSONArray("result");
                    if (jsonArray.length()>0){
                        // This is the only place the list is cleared, so an empty result array
                        // keeps the songs already shown.
                        myAdapter.clear();
                        JSONObject jsonChildNode;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonChildNode = jsonArray.getJSONObject(i);
                            SongModel item = new SongModel();
                            item.setMusic_id(jsonChildNode.getString("id"));
                            item.setTitle(jsonChildNode.getString("music_title"));
                            item.setMusic_url(jsonChildNode.getString("music_path"));
                            item.setAvatar(jsonChildNode.getString("image_thumb"));
                            item.setImageAlbum(jsonChildNode.getString("image_album"));
                            item.setAlbum(jsonChildNode.getString("albums"));
                            item.setSinger(jsonChildNode.getString("singer_name"));
                            item.setMusic_duration(jsonChildNode.getString("music_duration"));
                            item.setTotal_view(jsonChildNode.getString("music_view"));
                            item.setTotal_download(jsonChildNode.getString("music_down"));
                            // Every song from this endpoint is marked as type 0.
                            item.setMusic_type(0);
                            myAdapter.addItem(new MediaData(item));
                        }
                        setLoading(false);
                    }else {
                        setLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setLoading(false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        requestGetMusicBySingerId.execute();
    }

    /**
     * Entry point for opening a singer's songs. The extras "Id" and "SingerName" must match the
     * keys read by onCreate and onRefresh.
     */
    public static void launch(Activity activity, SingerModel singerModel){
        Intent intent = new Intent(activity, MusicListActivity.class);
        intent.putExtra("Id",singerModel.getSinger_id());
        intent.putExtra("SingerName",singerModel.getSinger_name());
        activity.startActivity(intent);
    }
    /**
     * Returns null; the visible title comes from the SingerName extra through setTitle in
     * onCreate.
     */
    @Override
    protected String getTitleText() {
        return null;
    }
    private void setLoading(final boolean isLoading){
        if (isLoading){
            mProgressBar.setVisibility(View.VISIBLE);
        }else{
            mProgressBar.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        //Back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noConnectionView = (ImageView)findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar)findViewById(R.id.progressbarMusiclist);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh re-reads the singer id from the launching intent, and without extras
                // nothing is fetched. Offline, the no-connection image appears only while the list
                // is empty, so songs loaded earlier stay visible.
                if (NetUtils.isConnectingToInternet(MusicListActivity.this)){
                    if(getIntent().getExtras() != null){
                        setLoading(false);
                        getDataFromServer(getIntent().getExtras().getString("Id"));
                        noConnectionView.setVisibility(View.GONE);
                    }
                }else {

                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    Toast.makeText(MusicListActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG).show();
                    if(myAdapter.getCount()>0){
                        noConnectionView.setVisibility(View.GONE);
                    }else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The adapter must exist before the connectivity check below, which reads its count.
        myAdapter = new MyAdapter(this);
        final ListView musicList = (ListView) findViewById(R.id.music_list);
        musicList.setAdapter(myAdapter);
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData item) {
                new AddToShowPlaylistDialog(MusicListActivity.this).showAlertOptionDialog(item);
            }
        });
        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in the list view. The adapter's song models and that
                // index set up the playlist before onPositionSelected is called with the same
                // index.
                Utility.setupPlaylistManager(myAdapter.getSongModels(),position);
                onPositionSelected(position);
            }
        });
        // On first start the adapter is still empty, so being offline always shows the
        // no-connection image. Without extras, no request is made and no title is set.
        if (NetUtils.isConnectingToInternet(this)){
            if(getIntent().getExtras() != null){
                setLoading(false);
                setTitle(getIntent().getExtras().getString("SingerName"));
                getDataFromServer(getIntent().getExtras().getString("Id"));
                noConnectionView.setVisibility(View.GONE);
            }
        }else {
            setLoading(false);
            mSwipeRefresh.setRefreshing(false);
            Toast.makeText(MusicListActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG).show();
            if(myAdapter.getCount()>0){
                noConnectionView.setVisibility(View.GONE);
            }else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter filter runs on every keystroke. Returning false on submit leaves the
                // SearchView's default handling in place.
                myAdapter.getFilter().filter(s);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
