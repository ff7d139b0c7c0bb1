/*
 * Fetches songs from the server page by page through RequestGetWeddingMusic and adds each answer's
 * rows to a SongNoFilterAdapter shown in a ListView. The limit, offset, pageCount and loading
 * fields are shared by the scroll listener, the pull-to-refresh handler and the response callback.
 * A scroll to the last row asks for the next page, and a refresh clears the list and restarts at
 * offset 0. Each successful answer either advances offset by limit or, when it is empty, resets
 * paging. onViewCreated must run first, since it builds the views and adapter that every other
 * method uses. Tapping a row hands the whole song list and position to the playlist manager and
 * the host, while the adapter's own item click opens the playlist dialog.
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
import com.bradavel.khmersongs.services.client.RequestGetWeddingMusic;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWeddingSong extends BaseFragment{

    /**
     * Holds the MediaData rows shown in songList; a refresh clears it and each successful page
     * appends to it.
     */
    private SongNoFilterAdapter myAdapter;
    private OnFragmentListener mFragmentListener;
    private String tabTitle = "ភ្លេងប្រពៃណី";
    /**
     * limit is the page size sent with every request; offset is the next row index to ask for and
     * grows by limit after each non-empty page, e.g. 0, 25, 50.
     */
    private int limit = 25 ,offset = 0 ;
    private ProgressBar mProgressBar;
    private ListView songList;
    private ImageView noConnectionView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Counts successful answers since paging last restarted; the scroll listener only loads more
     * once this is at least 1, so scrolling requests nothing before the first answer.
     */
    private int pageCount = 0;
    /**
     * True from just before a request is executed until its error or success callback runs, which
     * keeps a second scroll-triggered request from starting meanwhile.
     */
    private boolean loading;

    /**
     * Loads the next page when scrolling stops with the last row in view. Example: with 25 rows,
     * count-1 is 24, so once row 24 is visible after the first page (pageCount 1) and nothing is
     * loading, getWeddingMusic(25, 25) is called.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                try {
                    int count = songList.getCount();
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && songList.getLastVisiblePosition() >= count-1 && pageCount>= 1 && !loading) {
                        Log.i("Load","loading more data..........................");
                        getWeddingMusic(limit, offset);
                    }
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    /**
     * The parameters are final so the callback can compare the offset this request asked for with
     * the current field.
     */
    private void getWeddingMusic(final int limit, final int offset) {

        try {
            setLoading(true);
            RequestGetWeddingMusic request = new RequestGetWeddingMusic(getContext());
            request.setLimit(String.valueOf(limit));
            request.setOffset(String.valueOf(offset));
            request.setOnResponseCallback(new ResponseCallback() {

                @Override
                public void onError(VolleyError error) {
                    // A failed request ends loading and both spinners but leaves offset and
                    // pageCount unchanged, so the next scroll to the end asks for the same page
                    // again.
                    Log.e("Data Error", String.valueOf(error.getMessage()));
                    loading = false;
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String response) {
                    // An answer for a page that a refresh has discarded since.
                    if (offset != FragmentWeddingSong.this.offset) {
                        return;
                    }
                    loading = false;
                    setLoading(false);
                    // pageCount rises even if the body then fails to parse, while offset only
                    // moves once the result array is read and found non-empty; after a malformed
                    // answer the next scroll retries the same offset.
                    pageCount++;
                    mSwipeRefresh.setRefreshing(false);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray results =  obj.getJSONArray("result");

                        if (results.length() > 0) {
                            // Advanced before the rows are parsed, so if getString throws on a
                            // missing key midway, the rows already added stay and the next request
                            // still starts after this page.
                            FragmentWeddingSong.this.offset += FragmentWeddingSong.this.limit;
                            for (int i = 0; i < results.length(); i++) {

                                JSONObject o = results.getJSONObject(i);
                                SongModel song = new SongModel();
                                song.setMusic_id(o.getString("id"));
                                song.setTitle(o.getString("music_title"));
                                song.setAvatar(o.getString("image_thumb"));
                                song.setImageAlbum(o.getString("image_album"));
                                song.setMusic_url(o.getString("music_path"));
                                song.setAlbum(o.getString("albums"));
                                song.setSinger(o.getString("singer_name"));
                                song.setMusic_duration(o.getString("music_duration"));
                                song.setTotal_view(o.getString("music_view"));
                                song.setVideo_id(o.getString("video_id"));
                                song.setTotal_download(o.getString("music_down"));

                                myAdapter.addItem(new MediaData(song));
                            }
                        }else {
                            // An empty page resets paging; with pageCount back to 0 the scroll
                            // listener stops requesting until a later successful answer raises it
                            // again.
                            FragmentWeddingSong.this.offset = 0;
                            FragmentWeddingSong.this.pageCount = 0;
                            Log.i("hav no data","Have no data no data...");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            });
            // loading is set just before execute; if building the request throws, the catch below
            // only logs it and the progress bar shown above stays visible.
            loading = true;
            request.execute();
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only toggles the progress bar; the swipe spinner is handled separately through
     * mSwipeRefresh.
     */
    private void setLoading(boolean isLoading){
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
    @Override
    public String getTitle() {
        return tabTitle;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement OnFragmentListener the cast exception is caught and
            // logged, and the field stays unset.
            mFragmentListener  = (OnFragmentListener) context;
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weddingsong, container, false);
    }
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paging is reset here as well as in the field initialisers because a fragment can have
        // its view destroyed and recreated while its fields survive.
        limit = 25;
        offset = 0 ;
        pageCount = 0;

        noConnectionView = (ImageView) view.findViewById(R.id.img_no_connection);
        mProgressBar =(ProgressBar)view.findViewById(R.id.progressbar);
        mSwipeRefresh =(SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.isConnectingToInternet(getContext())) {
                    // Only offset is reset, not pageCount, so the scroll listener stays enabled
                    // after a refresh if pages were loaded before. An answer for an older offset
                    // is dropped by the check in onSuccess.
                    FragmentWeddingSong.this.offset = 0;
                    myAdapter.clear();
                    getWeddingMusic(limit, offset);
                    // Only the progress bar is hidden here. The swipe spinner stays until the
                    // answer turns it off.
                    setLoading(false);
                    noConnectionView.setVisibility(View.GONE);
                }else {
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    // Without a connection the placeholder image only appears when there are no
                    // rows left to show.
                    if (myAdapter.getCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        songList = (ListView) view.findViewById(R.id.weddingsong_list);
        myAdapter = new SongNoFilterAdapter(getContext());
        songList.setAdapter(myAdapter);
        songList.setOnScrollListener(onScrollListener());
        // The adapter's own item callback opens the add-to-playlist dialog for that item,
        // separately from the row click below.
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData item) {
                new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(item);
            }

        });
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The whole loaded list and the tapped index go to the playlist manager before the
                // host is told the position.
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                mFragmentListener.onPositionSelected(position);
            }
        });

        // First load on view creation; offset is 0 here because it was reset above.
        if (NetUtils.isConnectingToInternet(getContext())) {
            getWeddingMusic(limit, offset);
            noConnectionView.setVisibility(View.GONE);
        }else {
            Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

            if (myAdapter.getCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }

        }
    }
}
