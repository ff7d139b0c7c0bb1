/*
 * Shows a pageable list of live radio stations fetched from the server in pages of limit items,
 * starting at offset. getKhmerRadio builds a request, and its success callback turns each JSON
 * entry into a SongModel wrapped in MediaData and appends it to RadioAdapter. The shared fields
 * offset and pageCount link three callers: the first load in onCreate, swipe-to-refresh (which
 * resets offset and clears the adapter), and the scroll listener that loads the next page when the
 * list bottom is reached. Tapping a row hands the adapter's song models and the tapped position to
 * the playlist manager, and a search box filters the adapter.
 */
package com.bradavel.khmersongs.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.RadioAdapter;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.SongModel;
import com.bradavel.khmersongs.services.client.RequestGetKhmerRadio;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * displaying KHMER Radio.
 */
public class RadioActivity extends BaseActivity {
    private String mTitle = "Live វិទ្យុខ្មែរ";
    private RadioAdapter myAdapter;
    private ProgressBar mProgressBar;
    private ListView radioList;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Page size sent as the request limit; it is also the amount offset advances after every
     * non-empty page.
     */
    private int limit = 25;
    /**
     * Start index of the next page to request; it only grows in onSuccess and is set back to 0 by
     * onCreate and by a refresh.
     */
    private int offset = 0;
    /**
     * Counts successful responses since the last empty page; the scroll listener loads more only
     * while this is at least 1, so an empty page stops endless paging.
     */
    private int pageCount = 0;
    /**
     * True while a page request is pending, so a second scroll stop does not request the same
     * page again.
     */
    private boolean loading;
    private ImageView noConnectionView;

    /**
     * Shows the progress bar, then sends one page request with the given limit and offset as
     * strings; items are appended, never replaced, so a caller that wants a fresh list must clear
     * the adapter first.
     */
    private void getKhmerRadio(final int pageLimit, final int pageOffset) {
        try {
            setLoading(true);
            RequestGetKhmerRadio khmerRadio = new RequestGetKhmerRadio(RadioActivity.this);
            khmerRadio.setLimit(String.valueOf(pageLimit));
            khmerRadio.setOffset(String.valueOf(pageOffset));
            khmerRadio.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // A refresh since this request cleared the list and set offset back to 0; the
                    // answer is for a page it discarded.
                    if (pageOffset != offset) {
                        return;
                    }
                    loading = false;
                    setLoading(false);
                    // Increment comes before the empty check so that a non-empty page enables
                    // scroll paging, while the else branch below sets it back to 0.
                    pageCount++;
                    mSwipeRefresh.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() > 0) {
                            // Offset moves by the full page size whatever the page length: with
                            // limit 25, a first page of 10 items still moves offset from 0 to 25.
                            offset += limit;
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                SongModel radioModel = new SongModel();
                                radioModel.setMusic_id(object.getString("id"));
                                radioModel.setTitle(object.getString("kh_title"));
                                radioModel.setAvatar(object.getString("avatar"));
                                radioModel.setImageAlbum(object.getString("avatar"));
                                radioModel.setMusic_url(object.getString("radio_url"));
                                radioModel.setAlbum(object.getString("en_title"));
                                // Radio entries reuse the avatar as album image and en_title as
                                // album, and type 1 sets them apart from songs, which are built
                                // with type 0.
                                radioModel.setMusic_type(1); // set to 1 for radio url
                                myAdapter.addItem(new MediaData(radioModel));
                            }
                        } else {
                            // no more data
                            pageCount = 0;
                            Log.i("hav no data", "Have no data no data...");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError e) {
                    // Offset and pageCount stay unchanged, so the same page can be requested again.
                    loading = false;
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    e.printStackTrace();
                }
            });
            khmerRadio.execute();
            loading = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getTitleText() {
        return mTitle;
    }

    /**
     * Sets up the layout and toolbar, resets paging to the first page, wires the refresh, scroll
     * and click listeners, then starts the first load or shows the offline state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        // The toolbar setup is wrapped so that an exception there does not stop the views and
        // listeners below from being set up.
        try {
            setupToolbarAndDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        noConnectionView = (ImageView) findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        limit = 25;
        offset = 0;
        pageCount = 0;
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online, a refresh drops every loaded item and reloads from offset 0; offline it
                // leaves the current list in place and shows the no-connection image only when the
                // list is empty.
                if (NetUtils.isConnectingToInternet(RadioActivity.this)) {
                    offset = 0;
                    myAdapter.clear();
                    getKhmerRadio(limit, offset);
                    setLoading(false);
                    noConnectionView.setVisibility(View.GONE);
                } else {
                    setLoading(false);
                    Toast.makeText(RadioActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                    if (myAdapter.getCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        radioList = (ListView) findViewById(R.id.radio_list);
        // The adapter must exist before the first getKhmerRadio call below, because onSuccess
        // appends straight into myAdapter.
        myAdapter = new RadioAdapter(this);
        radioList.setAdapter(myAdapter);
        radioList.setOnScrollListener(onScrollListener());
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData item) {
            }
        });
        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full list of song models goes to the playlist manager along with the tapped
                // position, so playback can move on to neighbouring stations.
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                onPositionSelected(position);
            }
        });

        if (NetUtils.isConnectingToInternet(this)) {
            getKhmerRadio(limit, offset);
            noConnectionView.setVisibility(View.GONE);
        } else {
            setLoading(false);
            Toast.makeText(this, getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
            if (myAdapter.getCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the next page once scrolling stops with the last row visible: with 25 rows and
     * threshold 1, a last visible position of 24 meets 24 >= 25 - 1.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    int threshold = 1;
                    int count = radioList.getCount();
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // pageCount >= 1 means at least one page loaded since the last empty
                        // response; after an empty page, only a refresh or a new successful load
                        // turns paging back on.
                        if (radioList.getLastVisiblePosition() >= count - threshold && pageCount >= 1
                                && !loading) {
                            Log.i("Load", "loading more data..........................");
                            getKhmerRadio(limit, offset);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters the already loaded items through the adapter's filter;
                // no server request is made.
                myAdapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home first triggers back navigation and still falls through to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
