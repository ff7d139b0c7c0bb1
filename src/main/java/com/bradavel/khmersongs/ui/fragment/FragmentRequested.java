/*
 * Shows a paged list of songs fetched through RequestGetRequestedMusic, 25 per page, in a ListView
 * backed by a SongNoFilterAdapter. onViewCreated wires the views and listeners and asks for the
 * first page when a connection is present. getRequestedMusic sends one request for the current
 * limit and offset, and its onSuccess callback turns each JSON result into a MediaData, appends it
 * to the adapter and advances offset. The scroll listener asks for the next page when scrolling
 * stops on the last row, and a swipe refresh clears the adapter and starts again from offset 0.
 * The fields loading, offset and pageCount are shared by these paths and decide whether another
 * page may be requested.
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
import com.bradavel.khmersongs.services.client.RequestGetRequestedMusic;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRequested extends BaseFragment{

    /**
     * Returned unchanged by getTitle as the label of this tab.
     */
    private String tabTitle = "សំណូមពរ";

    private ListView songList;
    private SongNoFilterAdapter myAdapter;

    /**
     * Set from the host context in onAttach; if the host does not implement OnFragmentListener the
     * cast failure is caught and this stays null, yet the row click handler calls it without a
     * check.
     */
    private OnFragmentListener mFragmentListener;
    /**
     * Page size sent with every request and the step by which offset moves after a non-empty page.
     */
    private int limit = 25;
    /**
     * Index of the next row to request; only onSuccess moves it forward, and a swipe refresh
     * resets it to 0.
     */
    private int offset = 0;
    private ProgressBar mProgressBar;
    private ImageView noConnectionView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Counts answers since the last empty one; the scroll listener loads more only while it is at
     * least 1, so nothing is loaded by scrolling before the first answer arrives.
     */
    private int pageCount = 0;
    /**
     * True from just before a request is sent until its success or error callback runs, so the
     * scroll listener cannot send a second request for the same offset.
     */
    private boolean loading;

    @Override
    public String getTitle() {
        return tabTitle;
    }

    @Override
    public void onAttach(Context  context) {
        super.onAttach(context);
        try {
            mFragmentListener = (OnFragmentListener) context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle inState) {
        return inflater.inflate(R.layout.fragment_requested, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle inState) {
        super.onViewCreated(view, inState);

        // Paging state is reset whenever the view is recreated, because the fragment's fields can
        // outlive its view.
        limit = 25;
        offset =0;
        pageCount = 0;

        noConnectionView = (ImageView)view.findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressbar);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.isConnectingToInternet(getContext())) {
                    // Clearing before resetting offset makes the first page replace the old rows
                    // instead of following them.
                    myAdapter.clear();
                    offset = 0;
                    getRequestedMusic(limit, offset);
                    // Hides the progress bar right after starting the request; the refresh spinner
                    // stays until the answer stops it.
                    setLoading(false);
                    noConnectionView.setVisibility(View.GONE);
                } else {
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // With rows already shown, the no-connection image stays hidden so it does not
                    // cover loaded content.
                    if (myAdapter.getCount() > 0){
                        noConnectionView.setVisibility(View.GONE);
                    }else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        songList = (ListView) view.findViewById(R.id.popularsong_list);
        myAdapter = new SongNoFilterAdapter(getContext());
        songList.setAdapter(myAdapter);
        songList.setOnScrollListener(onScrollListener());
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData mediaData) {
                // A click on the adapter's own item control opens the playlist dialog for that
                // song; a click on the row itself is handled separately below.
                new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(mediaData);
            }
        });
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole loaded list and the tapped index go to Utility before the host is
                // notified, so the host sees a playlist already set for that position.
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                mFragmentListener.onPositionSelected(position);
            }
        });

        if (NetUtils.isConnectingToInternet(getContext())) {
            getRequestedMusic(limit, offset);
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

    private void setLoading(boolean isLoading){
        mProgressBar.setVisibility(isLoading?View.VISIBLE:View.GONE);
    }

    /**
     * limit and offset are sent as strings. The offset parameter is also captured by the callback
     * and compared with the field, so that answers made stale by a refresh are dropped. For
     * example, a request sent with offset 25 followed by a refresh that sets the field to 0 gets
     * an answer where 25 != 0, and that answer is ignored.
     */
    private void getRequestedMusic(int limit, int offset){
        try {
            setLoading(true);

            RequestGetRequestedMusic requestGetRequestedMusic = new RequestGetRequestedMusic(getContext());
            requestGetRequestedMusic.setLimit(String.valueOf(limit));
            requestGetRequestedMusic.setOffset(String.valueOf(offset));
            requestGetRequestedMusic.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onError(VolleyError error) {
                    // On error pageCount is unchanged.
                    Log.e("Data Error", error.getMessage() + "");
                    // offset was not advanced, so after both flags are cleared the next idle
                    // scroll at the end retries the same page.
                    loading = false;
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String responseMsg) {
                    // An answer for a page that a refresh has discarded since.
                    if (offset != FragmentRequested.this.offset) {
                        return;
                    }
                    loading = false;
                    mSwipeRefresh.setRefreshing(false);
                    // This is counted before parsing, so an answer that later fails to parse still
                    // enables scroll loading.
                    pageCount++;
                    try {
                        JSONObject jsonObject = new JSONObject(responseMsg);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() > 0) {
                            // The step is limit, not the number of rows received. A first page
                            // moves offset from 0 to 25, and the next scroll asks for rows from 25
                            // on.
                            FragmentRequested.this.offset = FragmentRequested.this.offset + FragmentRequested.this.limit;
                            for (int i=0; i<jsonArray.length(); i++){
                                JSONObject json = jsonArray.getJSONObject(i);
                                SongModel songModel = new SongModel();
                                // getString throws JSONException for a missing key, which ends the
                                // loop; rows already added from this answer stay in the adapter.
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
                            setLoading(false);
                        } else {
                            setLoading(false);
                            // An empty page sets pageCount back to 0, which stops scroll loading
                            // until a later answer brings rows; offset is left where it was.
                            pageCount = 0;
                            Log.i("hav no data", "Have no data no data...");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setLoading(false);
                    } catch (Exception e){
                        e.printStackTrace();
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
            });
            // This is set after the callback is attached and before execute, so a scroll during
            // the request already sees it.
            loading = true;
            requestGetRequestedMusic.execute();

        } catch (OutOfMemoryError e){
            e.printStackTrace();
        } catch (Exception e){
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
                        // With 25 rows, count is 25 and a load starts only when position 24 or
                        // later is the last one visible.
                        if (songList.getLastVisiblePosition() >= count - 1) {
                            if (pageCount >= 1 && !loading) {
                                Log.i("Load", "loading more data.........................." );
                                getRequestedMusic(limit, offset);
                            }
                        }
                    }
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        };

    }
}
