/*
 * Shows a paged grid of albums fetched from the server, thirty at a time, and opens an album's
 * song list when one is tapped. When the device is online, onCreate requests the first page. After
 * that, the scroll listener asks for the next page whenever the grid nears its end, and each
 * non-empty response appends albums to the adapter and moves offset forward. The paging counters
 * (offset, previousTotal, loading and the visible-item snapshot) are shared by the request
 * callback, the scroll listener, swipe-to-refresh and onStart, and setDefaultLoadData resets them
 * together. The search box filters only the albums already loaded.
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
import com.bradavel.khmersongs.adapter.RecyclerListAlbumAdapter;
import com.bradavel.khmersongs.helpers.GridSpacingItemDecoration;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.listeners.OnRecyclerItemClickListener;
import com.bradavel.khmersongs.model.AlbumModel;
import com.bradavel.khmersongs.services.client.RequestGetListAlbum;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.DeviceUtils;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAlbumActivity extends BaseActivity {
    private RecyclerListAlbumAdapter myAdapter;
    private String mTitle = "អាល់ប៊ុមថ្មីៗ";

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
    private int current_page = 1;
    private int spanCount = 2;
    private ImageView imageView;
    private ProgressBar mProgressBar;

    // Request Server New Album
    private void getDataListAlbumFromServer() {
        // The progress bar stays visible only until one of the callbacks below hides it.
        setLoading(true);
        RequestGetListAlbum requestGetListAlbum = new RequestGetListAlbum(this);
        requestGetListAlbum.setLimit(String.valueOf(limit));
        final int pageOffset = offset;
        requestGetListAlbum.setOffset(String.valueOf(offset));
        requestGetListAlbum.setOnResponseCallback(new ResponseCallback() {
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

                    // An empty page adds nothing, so the item count never grows past
                    // previousTotal, loading stays true and scrolling requests no more pages until
                    // the counters are reset.
                    if (dataArray.length() > 0) {
                        // Offset advances before the items are parsed, so a JSONException partway
                        // through still moves to the next page, keeping whatever albums were
                        // already added.
                        offset += limit;
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            AlbumModel albumModel = new AlbumModel();
                            albumModel.setAlbum_id(object.getString("id"));
                            albumModel.setAlbum_name(object.getString("title_album"));
                            albumModel.setAvatar(object.getString("images_album"));
                            // Albums are appended in server order after those already shown; a
                            // missing key makes getString throw and stops the rest of the page.
                            myAdapter.add(albumModel);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    setLoading(false);
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                } catch (Exception e) {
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
        requestGetListAlbum.execute();

    }

    // Set default when load more
    private void setDefaultLoadData() {
        // Restarts paging at the first page; loading is true so the scroll listener waits until
        // items appear beyond previousTotal 0.
        offset = 0;
        current_page = 1;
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
        setContentView(R.layout.activity_list_all_album);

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
                        if (NetUtils.isConnectingToInternet(ListAlbumActivity.this)) {
                            // The adapter is cleared before the counters are reset so the reloaded
                            // first page replaces the list instead of being appended.
                            myAdapter.clear();
                            setDefaultLoadData();
                            setLoading(false);
                            getDataListAlbumFromServer();
                            imageView.setVisibility(View.GONE);
                        } else {
                            setLoading(false);
                            Toast.makeText(ListAlbumActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                            if (myAdapter.getItemCount() > 0) {
                                imageView.setVisibility(View.GONE);
                            } else {
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_all_album);
        myAdapter = new RecyclerListAlbumAdapter(ListAlbumActivity.this);
        recyclerView.setAdapter(myAdapter);

        myAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener<AlbumModel>() {
            @Override
            public void onItemClick(AlbumModel albumModel) {
                ListMusicInAlbumActivity.launch(ListAlbumActivity.this, albumModel);
            }
        });

        // Using Grid Layout
        if (DeviceUtils.isTabletDevice(this)) {
            // Tablets get three columns, other devices two.
            spanCount = 3;
        } else {
            spanCount = 2;
        }

        final GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Item Decoration
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, Utility.dpToPx(10, ListAlbumActivity.this), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Snapshot of the grid used by the end-of-list test below.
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
                // Example: 30 items, 8 on screen, first visible at 20 gives 30 - 8 = 22 <= 20 + 5,
                // so the next page is requested; with the first visible at 10, 22 > 15 and nothing
                // happens.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    current_page++;
                    // Making Request to Get Data From Server
                    getDataListAlbumFromServer();
                    // Blocks duplicate requests from later scroll events until the new page's
                    // items raise the count.
                    loading = true;
                }
            }
        });

        // Check Internet Connecting
        if (NetUtils.isConnectingToInternet(ListAlbumActivity.this)) {
            // The placeholder image is hidden as soon as the request is sent, before any result
            // arrives.
            getDataListAlbumFromServer();
            imageView.setVisibility(View.GONE);
        } else {
            setLoading(false);
            Snackbar.make(recyclerView, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            // Offline, the no-connection image appears only when there are no albums to show.
            if (myAdapter.getItemCount() > 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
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
                // Filtering works on the albums already loaded; returning false leaves the
                // SearchView's default handling in place.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return to this screen. The adapter's albums are not
        // cleared here, so the paging counters are reset only while none are shown.
        if (myAdapter.getItemCount() == 0) {
            limit = 30;
            offset = 0;
            setDefaultLoadData();
        }
    }
}
