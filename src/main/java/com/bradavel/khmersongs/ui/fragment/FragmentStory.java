/*
 * Shows a paged list of entries fetched through RequestGetKhmerlegend, 25 per page, in a ListView
 * backed by a SongNoFilterAdapter. onViewCreated wires the views and listeners and asks for the
 * first page when a connection is present. getKhmerLegend sends one request for the current limit
 * and offset, and its onSuccess callback turns each JSON result into a MediaData, appends it to
 * the adapter and advances offset. The scroll listener asks for the next page when scrolling stops
 * on the last row, and a swipe refresh clears the adapter and starts again from offset 0. The
 * fields loading, offset and pageCount are shared by these paths and gate further requests.
 */
package com.bradavel.khmersongs.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.SongNoFilterAdapter;
import com.bradavel.khmersongs.dialog.AddToShowPlaylistDialog;
import com.bradavel.khmersongs.fragment.BaseFragment;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.SongModel;
import com.bradavel.khmersongs.services.client.RequestGetKhmerlegend;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStory extends BaseFragment {


    /**
     * Returned unchanged by getTitle as the label of this tab.
     */
    private String tabTitle = "រឿងនិទាន";

    private ListView songList;
    private SongNoFilterAdapter myAdapter;

    /**
     * Set from the host context in onAttach; if the cast fails the exception is caught and this
     * stays null, while the row click handler calls it without a check.
     */
    private OnFragmentListener mFragmentListener;
    /**
     * Page size for every request and the amount offset moves after a non-empty page.
     */
    private int limit = 25;
    /**
     * Index of the next row to request. It is moved only in onSuccess and set back to 0 by a
     * refresh or by an empty page.
     */
    private int offset = 0;
    private ProgressBar mProgressBar;
    private ImageView noConnectionView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Counts answers since the last empty one; scroll loading runs only while it is at least 1.
     */
    private int pageCount = 0;
    /**
     * True while a request is in flight, so the scroll listener does not send a second one.
     */
    private boolean loading;

    @Override
    public String getTitle() {
        return tabTitle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mFragmentListener = (OnFragmentListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle inState) {
        return inflater.inflate(R.layout.fragment_story, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle inState) {
        super.onViewCreated(view, inState);

        // Paging state is reset whenever the view is recreated, because the fragment's fields can
        // outlive its view.
        limit = 25;
        offset = 0;
        pageCount = 0;

        noConnectionView = (ImageView)view.findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressbar);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.isConnectingToInternet(getContext())){
                    // Both the reset and the clear happen before the request, so it is sent for
                    // offset 0 and its rows fill an empty list.
                    offset = 0;
                    myAdapter.clear();
                    getKhmerLegend(limit, offset);
                    // Hides the progress bar immediately; the swipe spinner is stopped by the
                    // answer.
                    setLoading(false);
                    noConnectionView.setVisibility(View.GONE);
                } else {
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    if (myAdapter.getCount() > 0){
                        noConnectionView.setVisibility(View.GONE);
                    }else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        songList = (ListView) view.findViewById(R.id.story_list);
        myAdapter = new SongNoFilterAdapter(getContext());
        songList.setAdapter(myAdapter);
        songList.setOnScrollListener(onScrollListener());
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData mediaData) {
                // A click on the adapter's own item control opens the playlist dialog for that
                // entry, apart from the row click below.
                new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(mediaData);
            }
        });

        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loaded list and the tapped index go to Utility before the host is notified
                // of the position.
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                mFragmentListener.onPositionSelected(position);
            }
        });

        if (NetUtils.isConnectingToInternet(getContext())) {
            getKhmerLegend(limit, offset);
            // Unlike the refresh path, the first load leaves the progress bar shown by
            // getKhmerLegend and only hides the no-connection image.
            noConnectionView.setVisibility(View.GONE);
        } else {
            // The offline first load only shows the message and the image; the progress bar and
            // refresh spinner are not touched here.
            Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            if (myAdapter.getCount() > 0){
                noConnectionView.setVisibility(View.GONE);
            }else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * limit and offset are sent as strings, and the offset parameter captured by the callback is
     * compared with the field to drop stale answers. For example, a request for offset 50 answered
     * after a refresh has set the field to 0 fails the 50 != 0 check and adds nothing.
     */
    private void getKhmerLegend(int limit, int offset) {
        try {
            setLoading(true);
            RequestGetKhmerlegend requestGetKhmerlegend = new RequestGetKhmerlegend(getContext());
            requestGetKhmerlegend.setLimit(String.valueOf(limit));
            requestGetKhmerlegend.setOffset(String.valueOf(offset));
            requestGetKhmerlegend.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onError(VolleyError error) {
                    // pageCount is left unchanged on error.
                    Log.e("Data Error", error.getMessage() + "");
                    // offset was not advanced, so clearing both flags lets the next idle scroll at
                    // the end retry the same page.
                    loading = false;
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String responseMsg) {
                    // An answer for a page that a refresh has discarded since.
                    if (offset != FragmentStory.this.offset) {
                        return;
                    }
                    loading = false;
                    // The progress bar is hidden before parsing, so it disappears whatever the
                    // parse outcome.
                    setLoading(false);
                    // This is counted before parsing, so even an answer that fails to parse
                    // enables scroll loading.
                    pageCount++;
                    mSwipeRefresh.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(responseMsg);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() > 0) {
                            // The step is limit, not the number of rows received; a first page
                            // moves offset from 0 to 25.
                            FragmentStory.this.offset = FragmentStory.this.offset + FragmentStory.this.limit;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                SongModel songModel = new SongModel();
                                // getString throws JSONException for a missing key, ending the
                                // loop; rows already added from this answer stay shown.
                                songModel.setMusic_id(json.getString("id"));
                                songModel.setTitle(json.getString("music_title"));
                                songModel.setAvatar(json.getString("image_thumb"));
                                songModel.setImageAlbum(json.getString("image_album"));
                                songModel.setMusic_url(json.getString("music_path"));
                                songModel.setAlbum(json.getString("albums"));
                                songModel.setSinger(json.getString("singer_name"));
                                songModel.setMusic_duration(json.getString("music_duration"));
                                songModel.setTotal_view(json.getString("music_view"));
                                songModel.setVideo_id(json.getString("video_id"));
                                songModel.setTotal_download(json.getString("music_down"));

                                myAdapter.addItem(new MediaData(songModel));
                            }
                        } else {
                            // An empty page resets offset as well as pageCount to 0. Scroll
                            // loading stops, while the rows already shown stay in the adapter.
                            FragmentStory.this.offset = 0;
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
            });
            // This is set after the callback is attached and before execute, so a scroll during
            // the request sees it.
            loading = true;
            requestGetKhmerlegend.execute();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page once scrolling stops at the end of the list
                try {
                    final int count = songList.getCount();
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // With 25 rows, count is 25, so a load starts only when position 24 or
                        // later is the last one visible.
                        if (songList.getLastVisiblePosition() >= count - 1) {
                            // pageCount at 0 means either no answer yet or an empty last page; in
                            // both cases scrolling asks for nothing.
                            if (pageCount >= 1 && !loading) {
                                Log.i("Load", "loading more data.........................." );
                                getKhmerLegend(limit, offset);
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

    }
}
