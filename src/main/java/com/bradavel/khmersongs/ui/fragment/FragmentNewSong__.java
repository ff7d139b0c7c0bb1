/*
 * Shows a list of new songs fetched from the server ten at a time and appended to a MusicAdapter
 * as the user scrolls. loadMusic sends one MusicRequest per page. Its callback turns each item of
 * the reply's "data" array into a SongModel wrapped in MediaData, and drops any reply for a page
 * other than the one last asked for. The first page is requested in onViewCreated when the device
 * is online, further pages come from the EndlessScrollListener, and a swipe refresh empties the
 * adapter and starts again from page 1. Tapping a row hands the adapter's song list and the
 * position to Utility and then to the host through OnFragmentListener.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.MusicAdapter;
import com.bradavel.khmersongs.dialog.AddToShowPlaylistDialog;
import com.bradavel.khmersongs.fragment.BaseFragment;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.listeners.EndlessScrollListener;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.SongModel;
import com.bradavel.khmersongs.services.client.MusicRequest;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewSong__ extends BaseFragment {
    /**
     * Created in onViewCreated before any call to loadMusic, and shared by the callback, the
     * refresh handler and both click listeners.
     */
    private MusicAdapter musicAdapter;
    private String tabTitle = "ចម្រៀងថ្មីៗ";
    /**
     * Set in onAttach from the host context; it stays null when the host does not implement
     * OnFragmentListener, because the failed cast is only printed.
     */
    private OnFragmentListener mFragmentListener;
    private ProgressBar mProgressBar;
    private ImageView noConnectionView;
    private ListView songList;
    private SwipeRefreshLayout mSwipeRefresh;
    // The page last requested; a refresh asks for page 1 again.
    private int page;

    /**
     * Records the requested page in the field before sending, so the callback can tell a current
     * reply from a stale one. Example: if a refresh calls loadMusic(1) while page 3 is still in
     * flight, the field becomes 1 and the page-3 reply is ignored when it arrives.
     */
    private void loadMusic(int page){
        try {
            // Shown here and hidden again on an error or on a current successful reply.
            setLoading(true);
            this.page = page;
            MusicRequest request = new MusicRequest(getContext());
            request.setPage(page);
            request.setLimit(10);
            request.setOnResponseCallback(new ResponseCallback() {
                @Override
                public void onError(VolleyError error) {
                    Log.e("Data Error",""+error.getMessage());
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String response) {
                    // An answer for a page that a refresh has discarded since.
                    if (page != FragmentNewSong__.this.page) {
                        return;
                    }
                    // Both indicators are cleared before parsing, so they clear even when the
                    // reply cannot be parsed.
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);

                    try{
                        // A reply that is not a JSON object or lacks "data" throws JSONException,
                        // which is only printed, so the list stays as it was.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        if (jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject data = jsonArray.getJSONObject(i);
                                SongModel song = new SongModel();
                                // getString throws when a key is absent, so songs built before a
                                // faulty item stay in the adapter and the rest of that page is
                                // skipped.
                                song.setMusic_id(data.getString("id"));
                                song.setTitle(data.getString("music_title"));
                                song.setAvatar(data.getString("image_thumb"));
                                song.setImageAlbum(data.getString("image_album"));
                                song.setMusic_url(data.getString("music_path"));
                                song.setAlbum(data.getString("albums"));
                                song.setSinger(data.getString("singer_name"));
                                song.setMusic_duration(data.getString("music_duration"));
                                song.setTotal_view(data.getString("music_view"));
                                song.setVideo_id(data.getString("video_id"));
                                song.setTotal_download(data.getString("music_down"));

                                // Appends rather than replaces, so pages build up in the order
                                // their replies arrive.
                                musicAdapter.addItem(new MediaData(song));
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
            });
            request.execute();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Controls only the progress bar; the swipe spinner is stopped separately with
     * setRefreshing(false).
     */
    private void setLoading(boolean isLoading){
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTitle() {
        return this.tabTitle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            mFragmentListener = (OnFragmentListener) context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newsong, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noConnectionView = (ImageView) view.findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online, a refresh empties the adapter and asks for page 1 again; offline, it
                // stops the spinner and keeps whatever rows are already shown.
                if (NetUtils.isConnectingToInternet(getContext())) {
                    musicAdapter.clear();
                    loadMusic(1);
                    // Hides the progress bar that loadMusic has just shown, so during a refresh
                    // the swipe spinner is the only indicator.
                    setLoading(false);
                    noConnectionView.setVisibility(View.GONE);
                } else{
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    // With a null action listener Snackbar shows no action button, so only the
                    // message appears.
                    Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                    // The no-connection image appears only when there is nothing to show; rows
                    // that are already loaded stay visible.
                    if (musicAdapter.getCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        songList = (ListView) view.findViewById(R.id.newsong_list);
        musicAdapter = new MusicAdapter(getContext());
        songList.setAdapter(musicAdapter);

        songList.setOnScrollListener(new EndlessScrollListener(){

            @Override
            public void taskLoadMore(int page) {
                // Fetches the page number that EndlessScrollListener passes in; loadMusic stores
                // it, so any reply for an earlier number is then dropped.
                loadMusic(page);
            }
        });

        musicAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
            @Override
            public void onItemClick(MediaData model) {
                // Opens the playlist options dialog for that row's MediaData; a plain row click is
                // handled separately below.
                new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(model);
            }
        });

        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("test","click");
                // The adapter's full song list is handed over before the host is told the
                // position, and position indexes that list.
                Utility.setupPlaylistManager(musicAdapter.getSongModels(), position);
                mFragmentListener.onPositionSelected(position);
            }
        });

        // Offline, no request is sent here; only the Snackbar is shown, plus the no-connection
        // image when the adapter has no rows.
        if (NetUtils.isConnectingToInternet(getContext())) {
            loadMusic(1);
            noConnectionView.setVisibility(View.GONE);
        } else{
            Snackbar.make(view, getResources().getString(R.string.noInternet), Snackbar.LENGTH_LONG)
                    .setAction("Action", null)
                    .show();
            if (musicAdapter.getCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }
}
