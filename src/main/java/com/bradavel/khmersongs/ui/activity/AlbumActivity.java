/*
 * Shows the albums of one production, whose id arrives in the intent extra "Id" written by launch.
 * onCreate fetches the list through getDataFromServer when online. Otherwise it shows a toast and,
 * while the adapter is empty, a no-connection image. Pull-to-refresh clears the adapter and
 * fetches again. onSuccess parses the JSON "result" array into AlbumModel rows, and tapping a row
 * opens ListMusicInAlbumActivity for that album.
 */
package com.bradavel.khmersongs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.AlbumAdapter;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.model.AlbumModel;
import com.bradavel.khmersongs.model.ProductionModel;
import com.bradavel.khmersongs.services.client.RequestGetAlbumbyId;
import com.bradavel.khmersongs.services.server.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity {
    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView noConnectionView;
    private ProgressBar mProgressBar;
    private AlbumAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // setupToolbarAndDrawer throws IllegalStateException when the layout has no toolbar; here
        // that is only printed and onCreate carries on.
        try {
            setupToolbarAndDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noConnectionView = (ImageView) findViewById(R.id.img_no_connection);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The listener reads myAdapter, which is assigned further down; this works because a
        // refresh gesture can only happen after onCreate has returned.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.isConnectingToInternet(AlbumActivity.this)) {
                    if (getIntent() != null) {
                        // Clearing first means a successful reload replaces the rows instead of
                        // appending to them.
                        myAdapter.clear();
                        // "Id" is the production id that launch put in the intent.
                        getDataFromServer(getIntent().getExtras().getString("Id"));
                        noConnectionView.setVisibility(View.GONE);
                    }
                } else {
                    setLoading(false);
                    mSwipeRefresh.setRefreshing(false);
                    Toast.makeText(AlbumActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG).show();
                    // The image is hidden when earlier rows are still on screen, so an offline
                    // refresh keeps showing old data instead of an empty-state picture.
                    if (myAdapter.getCount() > 0) {
                        noConnectionView.setVisibility(View.GONE);
                    } else {
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        myAdapter = new AlbumAdapter(getApplicationContext());
        // The first load runs only when the connectivity check passes; there is no retry until the
        // user pulls to refresh.
        if (NetUtils.isConnectingToInternet(AlbumActivity.this)) {
            if (getIntent() != null) {
                getDataFromServer(getIntent().getExtras().getString("Id"));
                noConnectionView.setVisibility(View.GONE);
            }
        } else {
            setLoading(false);
            mSwipeRefresh.setRefreshing(false);
            Toast.makeText(AlbumActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
            if (myAdapter.getCount() > 0) {
                noConnectionView.setVisibility(View.GONE);
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
        ListView listAlbum = (ListView) findViewById(R.id.album_list);
        listAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the adapter, which getDataFromServer fills in
                // the order of the JSON array.
                AlbumModel model = (AlbumModel) myAdapter.getItem(position);
                ListMusicInAlbumActivity.launch(AlbumActivity.this, model);

            }
        });
    }

    /**
     * Builds one request keyed by the id, registers the callback and then executes it. Errors stop
     * the refresh spinner and are logged, so the list keeps whatever it already showed.
     */
    private void getDataFromServer(String Id) {
        RequestGetAlbumbyId requestGetAlbumbyId = new RequestGetAlbumbyId(this);
        requestGetAlbumbyId.setKey(Id);
        requestGetAlbumbyId.setOnResponseCallback(new ResponseCallback() {
            @Override
            public void onError(VolleyError error) {
                mSwipeRefresh.setRefreshing(false);
                Log.e("Data Error", String.valueOf(error.getMessage()));

            }

            @Override
            public void onSuccess(String response) {
                Log.i("Data", response);
                // The spinner stops before the body is parsed, so a malformed body stops it too.
                mSwipeRefresh.setRefreshing(false);
                try {
                    JSONObject jbo = new JSONObject(response);
                    JSONArray result = jbo.getJSONArray("result");
                    // An empty array leaves the adapter untouched. After a refresh, which already
                    // cleared it, that means the list stays empty.
                    if (result.length() > 0) {
                        myAdapter.clear();
                        for (int i = 0; i < result.length(); i++) {
                            // Each element needs "id", "title_album" and "images_album"; a missing
                            // key throws JSONException, which stops the loop and keeps only the
                            // rows added so far.
                            JSONObject jboAlbum = result.getJSONObject(i);
                            AlbumModel model = new AlbumModel();
                            model.setAlbum_id(jboAlbum.getString("id"));
                            model.setAlbum_name(jboAlbum.getString("title_album"));
                            model.setAvatar(jboAlbum.getString("images_album"));
                            myAdapter.addItem(model);
                        }

                        // The adapter is attached only after the first non-empty result. For
                        // example, a response with 3 albums adds 3 models and then binds the list.
                        ListView listView = (ListView) findViewById(R.id.album_list);
                        listView.setAdapter(myAdapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception es) {
                    es.printStackTrace();
                }
            }


        });

        requestGetAlbumbyId.execute();


    }


    /**
     * Entry point for callers: the production's id becomes the "Id" extra that onCreate and
     * refresh read.
     */
    public static void launch(Activity activity, ProductionModel itemModel) {
        Intent i = new Intent(activity, AlbumActivity.class);
        i.putExtra("Id", itemModel.getProduction_id());
        activity.startActivity(i);
    }

    private void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

    }

    @Override
    protected String getTitleText() {
        // Returning null gives the toolbar no title text of its own.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up arrow behaves like the back button, so it goes through
            // BaseActivity.onBackPressed.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
