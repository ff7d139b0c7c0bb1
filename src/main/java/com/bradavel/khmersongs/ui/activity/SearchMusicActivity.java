/*
 * Searches music on the server and lists the results, which can be tapped to play or opened
 * through a per-item playlist dialog. A search can start from the intent extras in onCreate or
 * from the toolbar SearchView on submit. Both paths go through getDataFromServer and only when
 * mFilterId is 0. The success callback replaces the adapter contents with the parsed songs, or
 * keeps the old list and shows a not-found toast in a custom font when the result is empty.
 */
package com.bradavel.khmersongs.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.bradavel.khmersongs.model.SongModel;
import com.bradavel.khmersongs.services.client.RequestGetSearchMusic;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.CustomTypefaceSpan;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to search music
 */
public class SearchMusicActivity extends BaseActivity {

    /**
     * Read from the "filterId" extra; searches are only sent while it is 0, both from the intent
     * and from the search box.
     */
    private int mFilterId = 0;
    /**
     * Loaded once in onCreate from an asset font and reused to style the not-found toast.
     */
    private Typeface customFont;
    private ProgressBar mProgressBar;
    private MyAdapter myAdapter;
    private ImageView noConnectionView;
    /**
     * Starts at -1, but becomes 0 as soon as the activity is opened with any extras and no
     * "filterItemCheckedId" key.
     */
    private int filterItemCheckedId = -1;

    /**
     * Runs one search on start when the launching intent carries a non-empty "query" extra and
     * filterId 0; unlike the search box, it sends the request without checking connectivity first.
     */
    private void checkDefaultSearch() {
        if (getIntent().getExtras() != null) {
            String search = getIntent().getStringExtra("query");
            mFilterId = getIntent().getIntExtra("filterId", 0);
            filterItemCheckedId = getIntent().getIntExtra("filterItemCheckedId", 0);
            if (!TextUtils.isEmpty(search)) {
                if (mFilterId == 0) {
                    getDataFromServer(search);
                }
            }
        }
    }

    private void customSearch() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("ស្វែងរក");
    }

    /**
     * Clears the adapter only when the response has results, so an empty result keeps the previous
     * list on screen; a JSON parse failure hides the progress bar and logs the error. A body that
     * does not parse leaves the list as it was, while a result entry missing a key stops the loop
     * and keeps only the songs added before it.
     */
    private void getDataFromServer(String search) {
        try {
            setLoading(true);
            RequestGetSearchMusic searchMusic = new RequestGetSearchMusic(SearchMusicActivity.this);
            searchMusic.setSearch(search);
            searchMusic.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() > 0) {
                            myAdapter.clear();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                SongModel songModel = new SongModel();
                                songModel.setMusic_id(object.getString("id"));
                                songModel.setTitle(object.getString("music_title"));
                                songModel.setMusic_url(object.getString("music_path"));
                                songModel.setAvatar(object.getString("image_thumb"));
                                songModel.setImageAlbum(object.getString("image_album"));
                                songModel.setAlbum(object.getString("albums"));
                                songModel.setMusic_duration(object.getString("music_duration"));
                                songModel.setTotal_view(object.getString("music_view"));
                                songModel.setVideo_id(object.getString("video_id"));
                                // Type 0 marks search results as songs, as opposed to radio
                                // entries, which use type 1.
                                songModel.setMusic_type(0);
                                songModel.setTotal_download(object.getString("music_down"));
                                myAdapter.addItem(new MediaData(songModel));
                            }
                            setLoading(false);
                        } else {
                            setLoading(false);
                            SpannableString toastText = new SpannableString(getString(R.string.message_not_found));
                            // The not-found message is wrapped in a span over its whole length so
                            // the toast text uses the font loaded in onCreate.
                            toastText.setSpan(new CustomTypefaceSpan("", customFont), 0, toastText.length(), 10);
                            Toast.makeText(SearchMusicActivity.this, toastText, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        setLoading(false);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError e) {
                    setLoading(false);
                    e.printStackTrace();
                }
            });
            searchMusic.execute();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * The title comes from setTitle in customSearch, so this returns no text.
     */
    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_music);
        customSearch();
        // The font has to be loaded before any search can finish, because an empty result uses it
        // in the toast.
        customFont = Typeface.createFromAsset(getAssets(), "Kh-Battambang.ttf");
        myAdapter = new MyAdapter(this);
        ListView songResultList = (ListView) findViewById(R.id.songresult_list);
        noConnectionView = (ImageView) findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        songResultList.setAdapter(myAdapter);
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData data) {
                // The adapter's own item callback opens the add-to-playlist options dialog for
                // that item, separate from the row tap below that starts playback.
                new AddToShowPlaylistDialog(SearchMusicActivity.this).showAlertOptionDialog(data);
            }
        });

        songResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                onPositionSelected(position);
            }
        });
        // Called last, after the adapter and progress bar exist, because a search started here
        // sets the progress bar and fills the adapter.
        checkDefaultSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false without searching means typing alone never sends a request; only a
            // submit does.
            @Override
            public boolean onQueryTextChange(String newText) {
                // wait to click search button when search from keypad
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Focus leaves the search field before the query is checked, so even an empty
                // submit drops focus.
                searchView.clearFocus();
                if (!TextUtils.isEmpty(query) && !query.isEmpty()) {
                    setLoading(false);
                    // Offline, the current results stay; the no-connection image appears only when
                    // there is nothing listed.
                    if (NetUtils.isConnectingToInternet(SearchMusicActivity.this)) {
                        noConnectionView.setVisibility(View.GONE);
                        if (mFilterId == 0) {
                            getDataFromServer(query);
                        }
                    } else {
                        setLoading(false);
                        if (myAdapter.getCount() > 0) {
                            noConnectionView.setVisibility(View.GONE);
                        } else {
                            noConnectionView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Returning true marks every submit, including empty ones, as handled by this
                // listener.
                return true;
            }
        });
        restoreFilterChecked(menu, filterItemCheckedId);
        return true;
    }

    private void restoreFilterChecked(Menu menu, int itemId) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
