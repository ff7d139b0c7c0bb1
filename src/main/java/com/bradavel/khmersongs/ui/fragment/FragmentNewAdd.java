/*
 * Shows a list of songs from the server that grows one page at a time, and lets the user play a
 * song or open options for it. getNewMusic sends a request with the page size and offset. Its
 * success callback turns the "result" array into SongModel items wrapped in MediaData, appends
 * them to the adapter and moves offset on by one page. The scroll listener and the pull-to-refresh
 * handler both call getNewMusic, and they share the offset, loading and pageCount fields to decide
 * when another page may be requested. onViewCreated must bind the views first, because every
 * request callback touches the progress bar and the swipe layout.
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
import com.bradavel.khmersongs.services.client.RequestGetNewAddMusic;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewAdd extends BaseFragment {

    private SongNoFilterAdapter myAdapter;
    /**
     * Returned by getTitle as the label of this tab.
     */
    private String tabTitle = "បញ្ចូលថ្មី";
    /**
     * Host activity, cast in onAttach; tapping a row reports the chosen position to it.
     */
    private OnFragmentListener mFragmentListener;
    /**
     * Page size sent with each request, and the amount added to offset after each non-empty page.
     */
    private int limit = 25;
    /**
     * Row index where the next request starts: 0, then 25, 50 and so on. Pull-to-refresh resets it
     * to 0.
     */
    private int offset = 0;
    /**
     * Counts successful replies since the last empty one. Scroll loading needs it to be at least
     * 1, so loading waits for the first page and stops after an empty page.
     */
    private int pageCount  = 0;
    /**
     * True while a request is in flight, so reaching the end of the list again does not send a
     * second request for the same offset.
     */
    private boolean loading;
    private SwipeRefreshLayout mSwipeRefresh;
    private ProgressBar mProgressBar;
    private ImageView noConnectionView;
    private ListView songList;

    /**
     * Requests one page of rows starting at offset. The parameters are captured so the reply can
     * be compared with the current offset field when it arrives.
     */
    private void getNewMusic(final int limit, final int offset){
        try {
            setLoading(true);
            RequestGetNewAddMusic requestGetNewAddMusic = new RequestGetNewAddMusic(getContext());
            requestGetNewAddMusic.setLimit(String.valueOf(limit));
            requestGetNewAddMusic.setOffset(String.valueOf(offset));
            requestGetNewAddMusic.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onError(VolleyError error) {
                    // A failed request clears the loading flag and stops both spinners but leaves
                    // offset unchanged, so a later load asks for the same page again.
                    Log.e("Data Error", "" + error.getMessage());
                    loading = false;
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String data) {
                    // An answer for a page that a refresh has discarded since.
                    if (offset != FragmentNewAdd.this.offset) {
                        return;
                    }
                    loading = false;
                    setLoading(false);
                    // This is counted before parsing, so a reply whose JSON fails to parse still
                    // enables scroll loading.
                    pageCount++;
                    mSwipeRefresh.setRefreshing(false);
                    JSONObject jsonObject;
                    JSONArray jsonArray;
                    SongModel songModel;
                    try {
                        jsonObject = new JSONObject(data);
                        jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() > 0 ) {
                            // Offset grows by the page size, not by the number of rows received: a
                            // page of 10 rows at offset 0 still moves offset to 25.
                            FragmentNewAdd.this.offset = FragmentNewAdd.this.offset + FragmentNewAdd.this.limit;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                songModel = new SongModel();
                                songModel.setMusic_id(jsonObject.getString("id"));
                                songModel.setTitle(jsonObject.getString("music_title"));
                                songModel.setAvatar(jsonObject.getString("image_thumb"));
                                songModel.setImageAlbum(jsonObject.getString("image_album"));
                                songModel.setMusic_url(jsonObject.getString("music_path"));
                                songModel.setAlbum(jsonObject.getString("albums"));
                                songModel.setSinger(jsonObject.getString("singer_name"));
                                songModel.setMusic_duration(jsonObject.getString("music_duration"));
                                songModel.setTotal_view(jsonObject.getString("music_view"));
                                songModel.setVideo_id(jsonObject.getString("video_id"));
                                songModel.setTotal_download(jsonObject.getString("music_down"));

                                // Each row becomes a SongModel built from string fields. getString
                                // throws if a key is missing, which ends the loop at that row.
                                myAdapter.addItem(new MediaData(songModel));
                            }
                        } else {
                            // An empty page marks the end of the list. Resetting pageCount stops
                            // the scroll listener from asking again until a refresh gets a reply.
                            FragmentNewAdd.this.pageCount = 0;
                            Log.i("hav no data","Have no data no data...");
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
            // Set just before execute, after the callback is attached; the scroll listener reads
            // it to skip loads while this one is pending.
            loading = true;
            requestGetNewAddMusic.execute();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AbsListView.OnScrollListener onScrollListener(){
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    int count = songList.getCount();
                    // Load the next page once scrolling stops at the end of the list
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Fires when the last row is on screen. While pageCount is 0, including
                        // before the first reply, nothing is sent.
                        if (songList.getLastVisiblePosition() >= count - 1) {
                            if (pageCount >= 1 && !loading) {
                                Log.i("Load","loading more data..........................");
                                getNewMusic(limit, offset);
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_add, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paging state is reset because a new, empty adapter is built below each time the view is
        // created, so offsets from an earlier view must not carry over.
        limit = 25;
        offset = 0;
        pageCount = 0;
        noConnectionView = (ImageView) view.findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops all rows and restarts at offset 0. The check in onSuccess then
                // discards any reply still pending for a later offset, for example one for offset
                // 50 that arrives after the reset to 0.
                if (NetUtils.isConnectingToInternet(getContext())) {
                    FragmentNewAdd.this.offset = 0;
                    myAdapter.clear();
                    getNewMusic(limit, offset);
                    // Hides the progress bar that getNewMusic just showed, so the swipe indicator
                    // is the only one visible while the first page reloads.
                    setLoading(false);
                    noConnectionView.setVisibility(View.GONE);
                } else {
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    // When offline, the existing rows stay, and the no-connection image is shown
                    // only if the list is empty.
                    Snackbar.make(view, FragmentNewAdd.this.getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    if (myAdapter.getCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        songList = (ListView) view.findViewById(R.id.newsong_list);
        myAdapter = new SongNoFilterAdapter(getContext());
        songList.setAdapter(myAdapter);
        songList.setOnScrollListener(onScrollListener());
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData data) {
                // The adapter's own item callback opens the option dialog for that song; this is
                // separate from a tap on the whole row.
                new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(data);
            }
        });
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                Log.i("test", "click");
                // Passes every loaded song and the tapped index to the playlist setup, then tells
                // the host activity which position was chosen.
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                mFragmentListener.onPositionSelected(position);
            }

        });
        // The first page is requested only when a connection is reported. Otherwise the list stays
        // empty until a pull-to-refresh succeeds while online.
        if (NetUtils.isConnectingToInternet(getContext())) {
            getNewMusic(limit, offset);
            noConnectionView.setVisibility(View.GONE);
        } else {
            Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            if (myAdapter.getCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void setLoading(boolean loading) {
        // Only toggles the progress bar; the loading field that gates paging is set separately.
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
