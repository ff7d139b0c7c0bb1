/*
 * Hosts the app's main screen: a toolbar with search, a tab strip over eight song-category
 * fragments, and a smart banner plus an interstitial ad, each shown only when a server status
 * request allows it. onCreate builds the pager, subscribes to the push topic, asks for storage
 * permission and starts both status checks. Each check parses a JSON "result" array, and when the
 * last entry's status is 1 it loads its ad. Submitting a search leaves this screen for
 * SearchMusicActivity, carrying the query and the two filter ids. The banner view is shared by the
 * status callback, the ad listener and the lifecycle methods, which pause, resume and destroy it.
 */
package com.bradavel.khmersongs.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.helpers.BaseFragmentAdapter;
import com.bradavel.khmersongs.helpers.NetUtils;
import com.bradavel.khmersongs.services.client.RequestGetDisplayAdsStatus;
import com.bradavel.khmersongs.services.client.RequestGetDisplaySmartAdsStatus;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.ui.fragment.FragmentNewAdd;
import com.bradavel.khmersongs.ui.fragment.FragmentNewSong;
import com.bradavel.khmersongs.ui.fragment.FragmentOldSong;
import com.bradavel.khmersongs.ui.fragment.FragmentPopularSong;
import com.bradavel.khmersongs.ui.fragment.FragmentRemixSong;
import com.bradavel.khmersongs.ui.fragment.FragmentRequested;
import com.bradavel.khmersongs.ui.fragment.FragmentStory;
import com.bradavel.khmersongs.ui.fragment.FragmentWeddingSong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private ViewPager mViewPager;
	private TabLayout mTab;
	private String  mTitle= "ចំរៀងខ្មែរ";
	
	/**
	 * Sent with every search as filterId and filterItemCheckedId; nothing in this class reassigns
	 * them, so every search carries 0 and -1.
	 */
	private int mFilterId = 0;
	private int filterItemCheckedId = -1;

	/**
	 * Smart banner, made visible only by AdsListen once an ad has loaded; onPause, onResume and
	 * onDestroy pass their calls on to it.
	 */
	private AdView mAdView;


	@Override
	protected String getTitleText() {
		return mTitle;
	}
	/**
	 * Asks the server whether the interstitial may be shown and, if so, calls
	 * requestNewInterstitial from the response callback.
	 */
	public void checkDisplayAdsStatus() {
		RequestGetDisplayAdsStatus status = new RequestGetDisplayAdsStatus(getApplicationContext());
		status.setOnResponseCallback(new ResponseCallback() {
			@Override
			public void onError(VolleyError e) {
				Log.i("TAG", "status:error....");
			}
			@Override
			public void onSuccess(String response) {
				try {
					int  status = 0 ;
					JSONArray array = new JSONObject(response).getJSONArray("result");
					if (array.length()>0) {
						// Each entry overwrites status, so only the last element decides: for
						// [{status:0},{status:1}] the ad loads, for the reverse order it does not.
						// An empty array requests nothing.
						for ( int i =0 ; i <array.length(); i++){
							JSONObject object = array.getJSONObject(i);
							status =  object.getInt("status");
						}
						if (status==1){
							Log.i("TAG", "status:"+status);
							requestNewInterstitial();
						}else {
							Log.i("TAG", "status:"+status);
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		status.execute();
	}
	/**
	 * Same status check as checkDisplayAdsStatus, applied to the banner: status 1 while online
	 * loads it, any other status or no connection hides it, and an empty array leaves its
	 * visibility unchanged.
	 */
	public void checkDisplaySmartAdsStatus() {
		RequestGetDisplaySmartAdsStatus status = new RequestGetDisplaySmartAdsStatus(getApplicationContext());
		status.setOnResponseCallback(new ResponseCallback() {
			@Override
			public void onError(VolleyError e) {
				Log.i("TAG", "status:error....");
			}
			@Override
			public void onSuccess(String response) {
				try {
					int  status = 0 ;
					JSONArray array = new JSONObject(response).getJSONArray("result");
					if (array.length()>0) {
						for ( int i =0 ; i <array.length(); i++){
							JSONObject object = array.getJSONObject(i);
							status =  object.getInt("status");
						}
						if (status==1){
							Log.i("TAG", "status:"+status);
							if(NetUtils.isConnectingToInternet(MainActivity.this.getApplicationContext())){
								requestSmartAdView();
							}else {
								mAdView.setVisibility(View.GONE);
							}
						}else {
							Log.i("TAG", "status:"+status);
							mAdView.setVisibility(View.GONE);
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
		status.execute();
	}


	/**
	 * Runs only on API 23 and later, and only when read access is missing; it then asks for read
	 * and write storage in a single request. Older versions grant these at install time.
	 */
	public void checkStoragePermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE} , 2909);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//init toolbar
		try {
			setupToolbarAndDrawer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Smart admob banner
		mAdView = (AdView) findViewById(R.id.ad_view);

		// Subscribe to the "push_notification" topic so that notifications
		// broadcast to that topic are received.
		try {
			// Errors while subscribing or fetching the token are only printed, so the screen still
			// starts without messaging.
			FirebaseMessaging.getInstance().subscribeToTopic("push_notification");
			FirebaseInstanceId.getInstance().getToken();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

		//init and setup view pager
		mTab = (TabLayout) findViewById(R.id.tab);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// Tabs follow the order in which fragments are added: position 0 is FragmentNewSong and
		// position 7 is FragmentStory.
		BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager());
		adapter.addFragment(new FragmentNewSong());
		adapter.addFragment(new FragmentNewAdd());
		adapter.addFragment(new FragmentRequested());
		adapter.addFragment(new FragmentPopularSong());
		adapter.addFragment(new FragmentOldSong());
		adapter.addFragment(new FragmentRemixSong());
		adapter.addFragment(new FragmentWeddingSong());
		adapter.addFragment(new FragmentStory());
		mViewPager.setAdapter(adapter);
		mTab.setupWithViewPager(mViewPager);
		// Both ad checks run asynchronously, so their callbacks arrive after onCreate has
		// returned.
		checkStoragePermission();
		checkDisplaySmartAdsStatus();
		checkDisplayAdsStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		final MenuItem searchItem = menu.findItem(R.id.action_search);

		//Setup search view
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				// A blank query only clears focus. A non-empty query collapses the search item and
				// opens SearchMusicActivity with query, filterId and filterItemCheckedId in its
				// extras.
				if(!TextUtils.isEmpty(query))
				{
					searchItem.collapseActionView();
					Intent launchIntent = new Intent(MainActivity.this,SearchMusicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("query",query);
					bundle.putInt("filterId",mFilterId);
					bundle.putInt("filterItemCheckedId",filterItemCheckedId);
					launchIntent.putExtras(bundle);
					startActivity(launchIntent);

				}
				// Returning true marks the submit as handled, so the SearchView does not launch
				// its own search intent.
				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
	}
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	private void  restoreFilterChecked(final Menu menu,final  int itemId){
	}

	@Override public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}
	/**
	 * Replaced on every requestNewInterstitial call; the listener reads this field, so it shows
	 * whichever ad was created last.
	 */
	public InterstitialAd mInterstitialAd;
	public void requestNewInterstitial() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_init));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// App.isShowedAds is a static flag. While it stays true, later loaded
				// interstitials are not shown.
				if (!App.isShowedAds){
					mInterstitialAd.show();
					App.isShowedAds = true;
				}
			}
			@Override
			public void onAdClosed() {
			}
		});
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	public void requestSmartAdView() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdsListen());
	}
	// Ads listener
	public class AdsListen extends AdListener {
		AdsListen() {
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			mAdView.setVisibility(View.VISIBLE);
		}
	}
}
