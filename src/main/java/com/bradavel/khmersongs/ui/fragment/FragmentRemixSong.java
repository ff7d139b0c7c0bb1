/*
 * Shows a paged list of remix songs in a tab, fetching 25 at a time through RequestGetRemixMusic
 * and appending each parsed JSON row to a SongNoFilterAdapter. Paging state lives in three fields:
 * offset is the next row to request, pageCount turns non-zero once a page with data is accepted,
 * and loading is true while a request is out. The view's creation fetches page one, a rest at the
 * bottom of the list fetches the next, and pull-to-refresh clears the adapter and restarts at
 * offset 0. Every accepted answer hides the progress bar before parsing. An empty page sends both
 * offset and pageCount back to 0.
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
import com.bradavel.khmersongs.services.client.RequestGetRemixMusic;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRemixSong extends BaseFragment {
    private ListView songList;
    private ProgressBar mProgressBar;
    private OnFragmentListener mFragmentListener;
    private SongNoFilterAdapter myAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView noConnectionView;
    /**
     * Fixed tab label that getTitle returns.
     */
    private String tabTitle = "ចម្រៀងញាក់";
    /**
     * limit is both the page size sent with each request and the amount offset grows by after a
     * page with data, whatever the row count: 0, 25, 50. The scroll listener loads more only while
     * pageCount is at least 1.
     */
    private int limit = 25, offset = 0, pageCount = 0;
    /**
     * True from just before a request is executed until its error or accepted success callback;
     * while set, the scroll listener starts no other page.
     */
    private boolean loading;


    public FragmentRemixSong() {
    }

    @Override
    public String getTitle() {
        return tabTitle;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        try {
            // Row taps notify the host through this listener, so the host activity must implement
            // OnFragmentListener; a failed cast is printed and leaves the field unset.
            mFragmentListener = (OnFragmentListener) ctx;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container.
        return inflater.inflate(R.layout.fragment_remixsong, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initial
        limit = 25;
        // The fragment instance can outlive its view, so paging is reset here to match the fresh,
        // empty adapter built below.
        offset = 0;
        pageCount = 0;
        noConnectionView = (ImageView) view.findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // Online, a refresh drops the current songs and reloads from the start; offline it keeps
        // them, stops both indicators, and shows the no-connection image only for an empty list.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.isConnectingToInternet(getContext())) {
                    // Resetting offset before the request makes onSuccess drop any pending answer
                    // that was asked for at a different offset.
                    offset = 0;
                    myAdapter.clear();
                    getRemixMusic(limit, offset);
                    // This hides the spinner right after the request shows it. The swipe indicator
                    // stays until the answer.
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

        songList = (ListView) view.findViewById(R.id.remixsong_list);
        //set adapter to lisview
        myAdapter = new SongNoFilterAdapter(getContext());
        songList.setAdapter(myAdapter);
        songList.setOnScrollListener(onScrollListener());
        // Adapter-level callback, separate from the row tap below; it opens the add-to-playlist
        // options for the song it carries.
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData item) {
                new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(item);
            }
        });
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The playlist manager receives the adapter's full song list first, so the
                // position then given to the host points into that list.
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                mFragmentListener.onPositionSelected(position);
            }
        });
        //if connection enable then load the first page
        if (NetUtils.isConnectingToInternet(getContext())) {
            // Online, page one is requested at offset 0 and the no-connection image hidden;
            // offline, a snackbar shows and the image appears unless the adapter already holds
            // songs.
            getRemixMusic(limit, offset);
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

    /***
     * getRemixMusic()
     * loads a page of remix songs and appends them to the list
     ***/
    private void getRemixMusic(final int mlimit, int moffset) {
        try {
            // Shows the progress bar and sends limit and offset as strings; loading is set just
            // before execute and cleared by the callback. Exceptions and OutOfMemoryError while
            // building or sending are printed and swallowed.
            setLoading(true);
            RequestGetRemixMusic request = new RequestGetRemixMusic(getContext());
            request.setLimit(String.valueOf(mlimit));
            request.setOffset(String.valueOf(moffset));
            request.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onError(VolleyError error) {
                    // The offset is unchanged on error, so a later scroll retries the same page.
                    Log.e("Data Error", "" + error.getMessage());
                    loading = false;
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String response) {
                    // An answer for a page that a refresh has discarded since.
                    if (moffset != FragmentRemixSong.this.offset) {
                        return;
                    }
                    // Every accepted answer clears loading and hides the progress bar before
                    // parsing, so a parse failure cannot leave the bar visible.
                    loading = false;
                    setLoading(false);
                    // pageCount rises before the result is read, which arms scroll loading for any
                    // non-empty page. Example: 25 rows at offset 0 leave offset at 25 and
                    // pageCount at 1, so the next bottom scroll asks for offset 25.
                    pageCount++;
                    mSwipeRefresh.setRefreshing(false);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray results = json.getJSONArray("result");
                        if (results.length() > 0) { // have data
                            // offset moves by limit once per page, before rows are read, so a bad
                            // row later in the page does not stop the next request from skipping
                            // ahead.
                            offset = offset + limit;
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject jsonObj = results.getJSONObject(i);
                                SongModel songModel = new SongModel();
                                // getString throws JSONException on a missing key, ending the
                                // loop; rows added before it stay in the list.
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
                        } else {
                            // An empty page sends offset back to 0 and pageCount to 0; scroll
                            // loading then stays off until a refresh or new view loads a page with
                            // data.
                            offset = 0;
                            pageCount = 0;
                            Log.i("hav no data", "Have no data no data...");
                        }
                    } catch (JSONException e) {
                        // Parse failures and OutOfMemoryError are only printed; the adapter keeps
                        // whatever rows were added.
                        e.printStackTrace();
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
        // Drives only the progress bar; the loading flag is handled separately by its callers.
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    int count = songList.getCount();
                    // Fires only when scrolling has stopped with the final row on screen; with 25
                    // rows, last visible position 24 >= 24 requests offset 25.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && songList.getLastVisiblePosition() >= count - 1) {
                        // pageCount >= 1 holds off paging until a page with data is accepted and
                        // after an empty page; !loading keeps a second request for the same offset
                        // from starting.
                        if (pageCount >= 1 && !loading) { //ការបង្ហោះទិន្ន័របន្ថែម
                            Log.i("Load", "loading more data..........................");
                            getRemixMusic(limit, offset);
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
