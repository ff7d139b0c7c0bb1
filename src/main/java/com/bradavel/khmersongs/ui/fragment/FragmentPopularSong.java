/*
 * Shows a paged list of popular songs in a tab. Songs are fetched 25 at a time through
 * RequestGetPopularMusic, and each parsed JSON row is appended to a SongNoFilterAdapter. Three
 * fields carry the paging state between callbacks: offset is the next row to ask for, pageCount is
 * non-zero once a page with data has been accepted, and loading is true while a request is out.
 * The first page is fetched in onViewCreated, and later pages when the list comes to rest with its
 * last row visible. A pull-to-refresh empties the adapter and starts again at offset 0.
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
import com.bradavel.khmersongs.services.client.RequestGetPopularMusic;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPopularSong extends BaseFragment {
    private ListView songList;
    private ProgressBar mProgressBar;
    private OnFragmentListener mFragmentListener;
    private SongNoFilterAdapter myAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView noConnectionView;
    /**
     * Fixed tab label that getTitle returns.
     */
    private String tabTitle = "ចម្រៀងពេញនិយម";
    /**
     * limit is the page size sent with every request and also the step offset moves by after a
     * page with data, even if fewer rows came back: 0, then 25, then 50. The scroll listener loads
     * more only while pageCount is at least 1.
     */
    private int limit = 25, offset = 0, pageCount = 0;
    /**
     * Set just before a request is sent and cleared by its error or accepted success callback, so
     * the scroll listener never starts a second page while one is out; it is separate from the
     * progress bar that setLoading drives.
     */
    private boolean loading;

    public FragmentPopularSong() {
    }

    @Override
    public String getTitle() {
        return tabTitle;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Row taps report to the host through this listener, so the host activity must implement
        // OnFragmentListener; if the cast fails the exception is printed and the field stays
        // unset.
        try {
            mFragmentListener = (OnFragmentListener) ctx;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_popularsong, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initial
        limit = 25;
        // Fields outlive the view when the same fragment instance gets a new one, so paging
        // restarts at the first page to match the new, empty adapter created below.
        offset = 0;
        pageCount = 0;
        noConnectionView = (ImageView) view.findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // A pull-to-refresh discards the shown songs only when online; offline, the list is kept,
        // both indicators stop, and the no-connection image appears only if there is nothing to
        // list.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.isConnectingToInternet(getContext())) {
                    // Clearing the adapter and resetting offset before the request means page one
                    // lands in an empty list, and an answer still pending for another offset is
                    // dropped by the check in onSuccess.
                    myAdapter.clear();
                    offset = 0;
                    getPopularMusic(limit, offset);
                    // This hides the spinner that getPopularMusic just showed. The swipe indicator
                    // stays visible until the answer clears it.
                    setLoading(false);
                    noConnectionView.setVisibility(View.GONE);
                } else {
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    if (myAdapter.getCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        songList = (ListView) view.findViewById(R.id.popularsong_list);
        myAdapter = new SongNoFilterAdapter(getContext());
        songList.setAdapter(myAdapter);
        songList.setOnScrollListener(onScrollListener());
        // This callback comes from the adapter, not the ListView, and opens the add-to-playlist
        // options for the one song it carries.
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData item) {
                new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(item);
            }
        });
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The playlist manager gets the adapter's whole song list before the host is told
                // the position, so that position refers to the list just handed over.
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                mFragmentListener.onPositionSelected(position);
            }
        });
        // Initial load: online fetches page one at offset 0; offline stops both indicators, shows
        // a snackbar and shows the no-connection image unless the adapter already holds songs.
        if (NetUtils.isConnectingToInternet(getContext())) {
            getPopularMusic(limit, offset);
        } else {
            setLoading(false);
            mSwipeRefresh.setRefreshing(false);
            Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            if (myAdapter.getCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /***
     * getPopularMusic()
     * loads a page of popular songs and appends them to the list
     ***/
    private void getPopularMusic(final int mlimit, int moffset) {
        try {
            // Shows the progress bar, sends limit and offset as strings and sets loading just
            // before execute; one of the two callbacks later clears it. Exceptions and
            // OutOfMemoryError while building or sending are printed and swallowed.
            setLoading(true);
            RequestGetPopularMusic request = new RequestGetPopularMusic(getContext());
            request.setLimit(String.valueOf(mlimit));
            request.setOffset(String.valueOf(moffset));
            request.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onError(VolleyError error) {
                    // offset and pageCount are left as they were, so the next scroll to the bottom
                    // asks for the same page again.
                    Log.e("Data Error", "" + error.getMessage());
                    loading = false;
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String response) {
                    // An answer for a page that a refresh has discarded since.
                    if (moffset != FragmentPopularSong.this.offset) {
                        return;
                    }
                    loading = false;
                    mSwipeRefresh.setRefreshing(false);
                    // pageCount rises before parsing, so after any accepted answer it is at least
                    // 1 unless the result was empty. Example: page one at offset 0 with 25 rows
                    // moves offset to 25 and pageCount to 1, which arms the scroll listener for
                    // offset 25.
                    pageCount++;
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray results = json.getJSONArray("result");
                        if (results.length() > 0) { // have data
                            // offset moves once per page, before the rows are read, so a failing
                            // row below does not hold it back.
                            offset = offset + limit;
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject jsonObj = results.getJSONObject(i);
                                SongModel songModel = new SongModel();
                                // getString throws JSONException when a key is missing; that ends
                                // the loop, keeping the rows already added while offset has
                                // already advanced.
                                songModel.setMusic_id(jsonObj.getString("id"));
                                songModel.setTitle(jsonObj.getString("music_title"));
                                songModel.setAvatar(jsonObj.getString("image_thumb"));
                                songModel.setImageAlbum(jsonObj.getString("image_album"));
                                songModel.setMusic_url(jsonObj.getString("music_path"));
                                songModel.setAlbum(jsonObj.getString("albums"));
                                songModel.setSinger(jsonObj.getString("singer_name"));
                                songModel.setMusic_duration(jsonObj.getString("music_duration"));
                                songModel.setTotal_view(jsonObj.getString("music_view"));
                                songModel.setVideo_id(jsonObj.getString("video_id"));
                                songModel.setTotal_download(jsonObj.getString("music_down"));
                                myAdapter.addItem(new MediaData(songModel));
                            }
                            setLoading(false);
                        } else {
                            // On an empty result offset stays put and pageCount returns to 0,
                            // which stops scroll loading until a refresh or a new view starts
                            // over.
                            setLoading(false);
                            pageCount = 0;
                            Log.i("hav no data", "Have no data no data...");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only a JSON failure hides the progress bar here; other exceptions and
                        // OutOfMemoryError are just printed.
                        setLoading(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            });
            loading = true;
            request.execute();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoading(boolean isLoading) {
        // Drives only the progress bar; the loading flag is set and cleared separately.
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    int count = songList.getCount();
                    // A page is asked for only when scrolling has stopped with the final row on
                    // screen; with 25 rows, last visible position 24 >= 24 loads offset 25.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && songList.getLastVisiblePosition() >= count - 1) {
                        // pageCount >= 1 blocks paging before the first page with data and after
                        // an empty one; !loading prevents a second request for the same offset.
                        if (pageCount >= 1 && !loading) { //ការបង្ហោះទិន្ន័របន្ថែម
                            Log.i("Load", "loading more data..........................");
                            getPopularMusic(limit, offset);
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
}
