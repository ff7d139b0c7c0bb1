/*
 * Shows a list of older songs fetched from the server in blocks of 25 by limit and offset, and
 * appends them to a SongNoFilterAdapter. getOldMusic sends one RequestGetOldMusic. Its success
 * callback parses the reply's "result" array, moves offset forward by limit when the array has
 * items, and counts successful replies in pageCount. The scroll listener asks for the next block
 * only when scrolling stops at the last row, pageCount is at least 1 and loading is false. A swipe
 * refresh empties the adapter and restarts from offset 0, and tapping a row hands the song list
 * and position to Utility and the host.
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
import com.bradavel.khmersongs.services.client.RequestGetOldMusic;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOldSong extends BaseFragment {

    private String tabTitle = "មរតក់សំណៀង";
    private OnFragmentListener mFragmentListener;
    private ProgressBar mProgressBar;
    private ImageView noConnectionView;
    private ListView songList;
    private SwipeRefreshLayout mSwipeRefresh;
    private SongNoFilterAdapter myAdapter;
    /**
     * Block size; offset grows by this amount after each non-empty reply, even when that reply
     * held fewer items.
     */
    private int limit = 25;
    /**
     * Where the next block starts; it also identifies the current request, since a reply whose
     * offset no longer matches is dropped.
     */
    private int offset = 0;
    /**
     * Counts current successful replies and drops to 0 when a reply has no items; refresh does not
     * reset it.
     */
    private int pageCount = 0;
    /**
     * True from just before a request is sent until an error or a current reply arrives; a stale
     * reply returns before clearing it.
     */
    private boolean loading;

    /**
     * Example with limit 25: the first call uses offset 0, and a reply of 25 items makes offset 25
     * and pageCount 1. Scrolling to the end then calls getOldMusic(25, 25), and a reply of 10
     * items makes offset 50. The request at offset 50 returns an empty array, so pageCount becomes
     * 0 and scrolling stops asking for more.
     */
    private void getOldMusic(int limit, int offset) {
        try {
            setLoading(true);
            RequestGetOldMusic request = new RequestGetOldMusic(getContext());
            // RequestGetOldMusic takes both values as strings.
            request.setLimit(String.valueOf(limit));
            request.setOffset(String.valueOf(offset));
            request.setOnResponseCallback(new ResponseCallback() {
                // On error pageCount does not change, and scrolling loads more only once
                // pageCount is at least 1, so a failed first load blocks paging until a refresh
                // succeeds.
                @Override
                public void onError(VolleyError error) {
                    Log.e("Data Error", "" + error.getMessage());
                    loading = false;
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String response) {
                    // An answer for a page that a refresh has discarded since.
                    if (offset != FragmentOldSong.this.offset) {
                        return;
                    }
                    // Stale replies return before this point, so they leave loading set for the
                    // newer request to clear.
                    loading = false;
                    setLoading(false);
                    // Counted before the array is checked, so a reply that cannot be parsed still
                    // counts while offset stays put, and the next scroll asks for the same block
                    // again.
                    pageCount++;
                    mSwipeRefresh.setRefreshing(false);
                    try {
                        // A reply that is not a JSON object or lacks "result" throws
                        // JSONException, which is only printed.
                        JSONArray array = new JSONObject(response).getJSONArray("result");
                        if (array.length() > 0) {
                            // offset advances before the items are read, so a getString failure
                            // partway still moves to the next block, and the rows added before the
                            // failure stay.
                            FragmentOldSong.this.offset = FragmentOldSong.this.offset + FragmentOldSong.this.limit;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                SongModel model = new SongModel();
                                model.setMusic_id(data.getString("id"));
                                model.setTitle(data.getString("music_title"));
                                model.setAvatar(data.getString("image_thumb"));
                                model.setImageAlbum(data.getString("image_album"));
                                model.setMusic_url(data.getString("music_path"));
                                model.setAlbum(data.getString("albums"));
                                model.setSinger(data.getString("singer_name"));
                                model.setMusic_duration(data.getString("music_duration"));
                                model.setTotal_view(data.getString("music_view"));
                                model.setVideo_id(data.getString("video_id"));
                                model.setTotal_download(data.getString("music_down"));
                                myAdapter.addItem(new MediaData(model));
                            }
                        } else {
                            // An empty block is taken as the end of the list; with pageCount at 0
                            // the scroll listener stops loading until a successful refresh raises
                            // it again.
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
            // Set just before sending, so a scroll that stops while this request is pending does
            // not start another.
            loading = true;
            request.execute();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onScrollStateChanged acts, so the end of the list is checked once each time scrolling
     * stops, not while the list moves.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                try {
                    // Example: with 25 rows and the last visible position at 24, the test 24 >= 24
                    // holds and the next block is requested. With an empty list the last visible
                    // position is -1, which also passes, so pageCount is what holds it back.
                    int totalItem = songList.getCount();
                    int lastIndexInScreen = songList.getLastVisiblePosition();
                    // Loads only when scrolling stops with the last row on screen, at least one
                    // successful reply has come in and no request awaits its answer.
                    if (scrollState == SCROLL_STATE_IDLE && lastIndexInScreen >= totalItem - 1 && pageCount >= 1 && !loading) {
                        Log.i("Load", "loading more data..........................");
                        getOldMusic(limit, offset);
                    }
                } catch (OutOfMemoryError e) {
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
     * Controls only the progress bar; the swipe spinner is stopped separately with
     * setRefreshing(false).
     */
    private void setLoading(boolean isLoading) {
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
            // A host that does not implement OnFragmentListener leaves mFragmentListener null; the
            // cast failure is only printed.
            mFragmentListener = (OnFragmentListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oldsong, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Initialize paging state
        limit = 25;
        // The fragment object can outlive its view, so paging starts over each time a new view and
        // adapter are made.
        offset = 0;
        pageCount = 0;
        noConnectionView = (ImageView) view.findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online, a refresh restarts from offset 0 and leaves pageCount as it is; the
                // first successful reply raises pageCount to at least 1 again.
                if (NetUtils.isConnectingToInternet(getContext())) {
                    myAdapter.clear();
                    offset = 0;
                    getOldMusic(limit, offset);
                    // Hides the progress bar that getOldMusic has just shown, leaving the swipe
                    // spinner as the only indicator.
                    setLoading(false);
                    noConnectionView.setVisibility(View.GONE);
                } else {
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    // With a null action listener Snackbar shows no action button, so only the
                    // message appears.
                    Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                    // Rows that are already loaded stay on screen offline; the no-connection image
                    // appears only when the list is empty.
                    if (myAdapter.getCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        songList = (ListView) view.findViewById(R.id.oldsong_list);
        myAdapter = new SongNoFilterAdapter(getContext());
        songList.setAdapter(myAdapter);
        //Handle Loading more Data when Scrolling
        songList.setOnScrollListener(onScrollListener());

        //Show the playlist option dialog for an item
        myAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData model) {
                // Opens the playlist options dialog for that row's MediaData; a plain row click is
                // handled by the list listener below.
                new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(model);
            }
        });


        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's full song list is handed over before the host is told the
                // position, and position indexes that list.
                Utility.setupPlaylistManager(myAdapter.getSongModels(), position);
                mFragmentListener.onPositionSelected(position);
            }
        });

        // Loads the first block from offset 0; offline, no request is sent here, and the
        // no-connection image shows only when the adapter has no rows.
        if (NetUtils.isConnectingToInternet(getContext())) {
            getOldMusic(limit, offset);
        } else {
            Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                    .setAction("Action", null)
                    .show();
            if (myAdapter.getCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }
}
