/*
 * Shows a paged grid of singers fetched from the server, thirty at a time, and opens a singer's
 * song list when one is tapped. It is a top-level drawer screen like ListAlbumActivity and pages
 * the same way: when the device is online, onCreate requests the first page, the scroll listener
 * asks for the next page whenever the grid nears its end, and each non-empty response appends
 * singers to the adapter and moves offset forward. Pull to refresh clears the grid and reloads it
 * from offset 0. The search box filters only the singers already loaded.
 */
package com.bradavel.khmersongs.ui.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.RecyclerSingerAdapter;
import com.bradavel.khmersongs.helpers.GridSpacingItemDecoration;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.listeners.OnRecyclerItemClickListener;
import com.bradavel.khmersongs.model.SingerModel;
import com.bradavel.khmersongs.services.client.RequestGetSinger;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.DeviceUtils;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerActivity extends BaseActivity {
    private RecyclerSingerAdapter myAdapter;
    private String mTitle = "អ្នកចម្រៀង";

    /**
     * Page size sent with every request, and the amount offset grows by after each non-empty page.
     */
    private int limit = 30;
    private int offset = 0;
    /**
     * Item count recorded when the last requested page showed up in the grid; the scroll listener
     * compares against it to tell that new items arrived.
     */
    private int previousTotal = 0;
    /**
     * True while a request is pending or its items have not yet been seen by the scroll listener,
     * which blocks further page requests.
     */
    private boolean loading = true;
    /**
     * How many items from the end of the grid trigger the next page request.
     */
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int spanCount = 2;
    private ImageView imageView;
    private ProgressBar mProgressBar;

    // Request Server Singers
    private void getDataSingerFromServer() {
        setLoading(true);
        RequestGetSinger requestGetSinger = new RequestGetSinger(this);
        requestGetSinger.setLimit(String.valueOf(limit));
        final int pageOffset = offset;
        requestGetSinger.setOffset(String.valueOf(offset));
        requestGetSinger.setOnResponseCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A refresh since this request cleared the grid and set offset back to 0; the
                // answer is for a page it discarded.
                if (pageOffset != offset) {
                    return;
                }
                setLoading(false);
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray dataArray = jObj.getJSONArray("result");

                    // An empty page adds nothing, so loading stays true and scrolling requests no
                    // more pages until a refresh resets the counters.
                    if (dataArray.length() > 0) {
                        offset += limit;
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            SingerModel singerModel = new SingerModel();
                            singerModel.setSinger_id(object.getString("singer_id"));
                            singerModel.setSinger_name(object.getString("singer_name"));
                            singerModel.setAvatar(object.getString("avatar"));
                            myAdapter.add(singerModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
                // No items arrive, so paging is let go and the next scroll asks for this page again.
                loading = false;
                Log.e("Data Error", "" + error.getMessage());
            }
        });
        requestGetSinger.execute();
    }

    // Set default when load more
    private void setDefaultLoadData() {
        offset = 0;
        previousTotal = 0;
        loading = true;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
    }

    private void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getTitleText() {
        return mTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer);

        // Toolbar and NavDrawer
        try {
            this.setupToolbarAndDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageView = (ImageView) findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Handle Swipe refresh
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refresh spinner is dismissed at once; the progress bar reports the
                        // request instead.
                        swipeRefresh.setRefreshing(false);
                        if (NetUtils.isConnectingToInternet(SingerActivity.this)) {
                            // Cleared before the counters are reset, so the first page replaces
                            // the grid instead of being appended.
                            myAdapter.clear();
                            setDefaultLoadData();
                            getDataSingerFromServer();
                            imageView.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(SingerActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                            imageView.setVisibility(myAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                }
        );

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_singer);
        myAdapter = new RecyclerSingerAdapter(SingerActivity.this);
        recyclerView.setAdapter(myAdapter);

        myAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener<SingerModel>() {
            @Override
            public void onItemClick(SingerModel singerModel) {
                MusicListActivity.launch(SingerActivity.this, singerModel);
            }
        });

        // Using Grid Layout: tablets get three columns, other devices two.
        spanCount = DeviceUtils.isTabletDevice(this) ? 3 : 2;

        final GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Item Decoration
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, Utility.dpToPx(10, SingerActivity.this), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = manager.getItemCount();
                firstVisibleItem = manager.findFirstVisibleItemPosition();

                // After a request, waits until the item count rises above previousTotal, meaning
                // the page arrived, then records the new total and allows another load.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    getDataSingerFromServer();
                    loading = true;
                }
            }
        });

        // Check Internet Connecting
        if (NetUtils.isConnectingToInternet(SingerActivity.this)) {
            getDataSingerFromServer();
            imageView.setVisibility(View.GONE);
        } else {
            setLoading(false);
            Snackbar.make(recyclerView, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering works on the singers already loaded.
                myAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
