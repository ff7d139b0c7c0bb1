/*
 * Shows TV channels in a grid, fetching them from the server in pages of 30 through
 * RequestGetChannel, and plays a tapped channel through the host's OnMediaController. Each
 * non-empty answer advances offset by limit. The scroll listener uses loading and previousTotal to
 * wait for the item count to grow before it asks for another page. A pull to refresh clears the
 * adapter, resets those counters with setDefaultLoadData and fetches again from offset 0. A
 * channel whose URL contains "http" is played directly; any other URL is first sent as a video id
 * to RequestGetYoutube, and the first URL it returns is played.
 */
package com.bradavel.khmersongs.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.RecyclerChannelAdapter;
import com.bradavel.khmersongs.fragment.BaseFragment;
import com.bradavel.khmersongs.helpers.GridSpacingItemDecoration;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.listeners.OnMediaController;
import com.bradavel.khmersongs.listeners.OnRecyclerItemClickListener;
import com.bradavel.khmersongs.model.ChannelModel;
import com.bradavel.khmersongs.model.MediaObject;
import com.bradavel.khmersongs.services.client.RequestGetChannel;
import com.bradavel.khmersongs.services.client.RequestGetYoutube;
import com.bradavel.khmersongs.services.server.OnResponseCallback;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.utils.DeviceUtils;
import com.bradavel.khmersongs.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KhmerTVChannelFragment extends BaseFragment{
    private OnFragmentListener mFragmentListener;
    private String tabTitle = "TV Channel";
    private ProgressBar mProgressBar;
    private RecyclerChannelAdapter myAdapter;
    private OnMediaController<MediaObject> mController;
    /**
     * limit is the page size; offset is the next row to request, moving 0, 30, 60 as non-empty
     * pages arrive.
     */
    private int limit = 30,offset = 0;
    private ImageView noConnectionView;
    private int previousTotal = 0, current_page = 1; // Sets the starting page index
    /**
     * While true, no new page is requested until the item count has grown past previousTotal or
     * the request has failed.
     */
    private boolean loading = true;
    /**
     * How many unseen rows may remain past the visible window before the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Last values read by the scroll listener; setDefaultLoadData zeroes them.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Grid columns, set in initUI to 3 on tablets and 2 otherwise, and shared by the layout
     * manager and the spacing decoration.
     */
    private int spanCount = 2;

    /**
     * Resolves a channel whose link is not a URL. The link goes to RequestGetYoutube as the video
     * id. The first entry of the answer's videos array becomes the link of a new MediaObject that
     * keeps the original video id and thumbnail. An empty array plays nothing, and any parse
     * failure is only logged.
     */
    private void RequestYoutubeData(final MediaObject media) {

        RequestGetYoutube requestYoutube = new RequestGetYoutube(getContext());
        requestYoutube.setVideoId(media.getLink());
        requestYoutube.setFormat(34);
        requestYoutube.setOnResponseCallback(new OnResponseCallback<JSONObject>() {
            @Override
            public void onResponseSuccess(JSONObject obj) {
                Log.i("data",""+obj);
                try {
                    JSONArray jsonArray = obj.getJSONArray("videos");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        {
                            JSONObject o = jsonArray.getJSONObject(i);
                            String newurl = o.getString("url");
                            MediaObject mediax = new MediaObject();
                            mediax.setVideoId(media.getVideoId());
                            mediax.setThumbnail(media.getThumbnail());
                            mediax.setLink(newurl);
                            loadMedia(mediax);
                            // The break stops after the first video, so any later entries are
                            // ignored.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        requestYoutube.execute();

    }

    /**
     * Fetches one page at the current limit and offset. Success never clears loading; the scroll
     * listener does that once it sees more items than previousTotal.
     */
    private void getDataChannelFromServer() {
        setLoading(true);
        Log.i("Limit & Offset",limit + " , " + offset);
        RequestGetChannel request  = new RequestGetChannel(getContext());
        request.setLimit(String.valueOf(limit));
        request.setOffset(String.valueOf(offset));
        request.setOnResponseCallback(new ResponseCallback() {

            @Override
            public void onError(VolleyError error) {
                Log.e("Data Error", String.valueOf(error.getMessage()));
                // On failure loading is cleared while previousTotal is unchanged, so the next
                // scroll near the end requests the same offset again.
                setLoading(false);
                loading = false;
            }

            @Override
            public void onSuccess(String response) {
                setLoading(false);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray results =  obj.getJSONArray("result");

                    // An empty page leaves offset and the item count unchanged and loading still
                    // true, so no further page is requested until a refresh resets the counters.
                    if (results.length() > 0) {
                        // Advanced before the rows are parsed, so if a key is missing midway, the
                        // rows already added stay and the next request still moves past this page.
                        KhmerTVChannelFragment.this.offset += KhmerTVChannelFragment.this.limit;
                        for (int i = 0; i < results.length(); i++) {

                            JSONObject o = results.getJSONObject(i);
                            ChannelModel channel = new ChannelModel();
                            channel.setChannel_id(o.getString("id"));
                            channel.setChannel_name(o.getString("channel_name"));
                            channel.setChannel_url(o.getString("channel_url"));
                            channel.setChannel_thumbnail(o.getString("channel_image"));
                            myAdapter.add(channel);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        request.execute();
    }

    private void initUI() {

        // Views are looked up through the activity rather than this fragment's inflated view, so
        // the first match for each id anywhere in the activity is used.
        noConnectionView = (ImageView) getActivity().findViewById(R.id.img_no_connection);
        mProgressBar =(ProgressBar)getActivity().findViewById(R.id.progressbar);
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; the progress bar shows the reload instead.
                swipeRefresh.setRefreshing(false);
                if (NetUtils.isConnectingToInternet(getContext())){
                    myAdapter.clear();

                    // Counters are reset before the request so the page is asked for at offset 0
                    // and the scroll listener waits for fresh items to exceed a previousTotal of
                    // 0.
                    setDefaultLoadData();
                    getDataChannelFromServer();

                    setLoading(true);
                    noConnectionView.setVisibility(View.GONE);
                }else{
                    setLoading(false);
                    Toast.makeText(getContext(),getResources().getString(R.string.noInternet),Toast.LENGTH_SHORT).show();
                    if (myAdapter.getItemCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_channel);
        myAdapter = new RecyclerChannelAdapter(getContext());
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener<ChannelModel>() {
            @Override
            public void onItemClick(ChannelModel model) {
                MediaObject media = new MediaObject();
                media.setVideoId(model.getChannel_id());
                media.setThumbnail(model.getChannel_thumbnail());
                media.setLink(model.getChannel_url());
                // Any URL containing "http", including https ones, is played as is; anything else
                // is resolved through RequestYoutubeData first.
                if (! model.getChannel_url().contains("http")) {
                    RequestYoutubeData(media);
                }else {
                    loadMedia(media);
                }
            }
        });

        if (DeviceUtils.isTabletDevice(getContext())){
            spanCount = 3;
        }else {
            spanCount = 2;
        }
        final GridLayoutManager manager = new GridLayoutManager(getContext(),spanCount);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
        // Spacing of 10 dp, converted to pixels for this device, using the same column count as
        // the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, Utility.dpToPx(10,getContext()), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Counts the child views currently laid out, which are the visible cells, not the
                // adapter size.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = manager.getItemCount();
                firstVisibleItem = manager.findFirstVisibleItemPosition();

                // While loading, the first scroll event that sees the count grow records the new
                // total and re-enables paging.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Loads more once the unseen rows past the visible window drop to visibleThreshold
                // or fewer. Example: 30 items, 6 on screen and first visible 19 give 24 <= 24, so
                // the next page is requested and loading is set true.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    current_page++;

                    getDataChannelFromServer();
                    loading = true;
                }
            }
        });

        if (NetUtils.isConnectingToInternet(getContext())) {
            getDataChannelFromServer();
            noConnectionView.setVisibility(View.GONE);
        }else {
            setLoading(false);
            Toast.makeText(getContext(),getResources().getString(R.string.noInternet),Toast.LENGTH_SHORT).show();

            if (myAdapter.getItemCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plays nothing when the host did not provide a controller; exceptions from loadVideo are
     * logged.
     */
    private void loadMedia(MediaObject media) {
        try {
            if (mController != null)
                mController.loadVideo(media);
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Restores first-page paging state. Offset is reset here, but limit is not.
     */
    private void setDefaultLoadData() {

        offset = 0;
        current_page =1;
        previousTotal = 0;
        loading = true ;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;

    }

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
            mFragmentListener  = (OnFragmentListener) context;
            // mController is the same host object as mFragmentListener. If the first cast fails
            // neither field is set; if only the second fails, mFragmentListener is kept and taps
            // play nothing.
            mController =  (OnMediaController)mFragmentListener;
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onAttachFragment(getParentFragment());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_khmertv_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI issues the first request before this reset, which leaves loading true so the
        // scroll listener waits for that page's items before asking for more.
        initUI();
        setDefaultLoadData();

    }

}
