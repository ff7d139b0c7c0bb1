/*
 * Downloads one song's MP3 from its media URL into a music folder on external storage and shows
 * its progress in a notification. onPreExecute builds the ongoing notification and the builder
 * that onProgressUpdate and completedDownload later reuse, all under one notification id, so
 * downloadNotification must run before them. doInBackground streams the file and returns true or
 * null. onPostExecute then either shows an error toast and removes the notification, or stores a
 * SongDownloadModel in Realm, shows a toast, posts a finished notification that opens
 * SplashScreenActivity, and sends a request reporting the download to the server.
 */
package com.bradavel.khmersongs.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.model.SongDownloadModel;
import com.bradavel.khmersongs.realm.RealmHelper;
import com.bradavel.khmersongs.services.client.RequestUpdateDownloadMusicBySongId;
import com.bradavel.khmersongs.services.server.ResponseCallback;
import com.bradavel.khmersongs.ui.activity.SplashScreenActivity;
import com.bradavel.khmersongs.utils.CustomTypefaceSpan;
import com.bradavel.khmersongs.utils.Utility;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadMusicTask extends AsyncTask<Void, Integer, Boolean> {

	public static final String DIR_MUSIC_OLD = Environment.getExternalStoragePublicDirectory("/") + "media"
			+ File.separator + "entertainment" + File.separator + "mp3" + File.separator;
	/**
	 * Target folder for every download; the constructor creates it if it is absent and appends the
	 * separator before file names.
	 */
	public static final String DIR_MUSIC = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
			+ File.separator + "Khmer Musix";
	private String musicTitle, pathMusic, fullSongPathOnSDCard, contentText;
	/**
	 * notificationId is the creation time cast to int, so tasks created in different milliseconds
	 * get separate notifications; this one id is used to post, update and cancel.
	 */
	private int icon, colorNotification = 0, notificationId = (int) System.currentTimeMillis();
	private MediaData songData;
	private Context context;
	private NotificationManager notificationManagerDownload;
	private NotificationCompat.Builder mBuilder;

	/**
	 * Fixes the target file path up front, so doInBackground writes to the same path that is later
	 * stored in the Realm record.
	 */
	public DownloadMusicTask(Context c, MediaData m) {
		context = c;
		songData = m;
		notificationManagerDownload = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		pathMusic = DIR_MUSIC + File.separator;

		colorNotification = Color.parseColor("#a3053c");

		File directory = new File(pathMusic);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		musicTitle = m.getTitle();
		// Below KitKat the value of Utility.md5Covert replaces the title, both for the file name
		// and for the notification titles set from musicTitle.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			musicTitle = Utility.md5Covert(musicTitle);
		}
		// The title is trimmed first, then path separators become underscores so the file stays
		// inside the folder, e.g. " AC/DC " gives ".../Khmer Musix/AC_DC.mp3".
		fullSongPathOnSDCard = pathMusic + musicTitle.trim().replace(File.separatorChar, '_') + ".mp3";
	}

	/**
	 * Needs mBuilder from downloadNotification; it cancels the progress notification and reposts
	 * the same id as a dismissable finished one, then reports the download to the server.
	 */
	private void completedDownload() {
		contentText = "100% complete";
		notificationManagerDownload.cancel(notificationId);

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

		Intent Download = new Intent(context, SplashScreenActivity.class);
		Download.putExtra("DOWNLOAD_MANAGER", true);
		// A time-based request code makes this PendingIntent distinct from earlier ones built for
		// the same activity intent.
		PendingIntent downloadPending = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), Download,
				0);

		mBuilder.setSmallIcon(R.drawable.ic_savelist);
		mBuilder.setLargeIcon(bm);
		mBuilder.setContentTitle(musicTitle);
		mBuilder.setContentText(contentText);
		mBuilder.setContentIntent(downloadPending);
		mBuilder.setAutoCancel(true);
		mBuilder.setOngoing(false);
		mBuilder.setVibrate(new long[]{100, 100, 100});
		notificationManagerDownload.notify(notificationId, mBuilder.build());

		updateDownloadSong(songData.getMusicId());

	}

	/**
	 * Runs on the UI thread from onPreExecute, so the shared builder exists before any progress
	 * update or completion uses it.
	 */
	private void downloadNotification() {
		icon = android.R.drawable.stat_sys_download;
		contentText = "0% complete";
		PendingIntent downloadPending = PendingIntent.getActivity(context, 0, new Intent(), 0);

		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setWhen(0);
		mBuilder.setSmallIcon(icon);
		mBuilder.setContentTitle(songData.getTitle());
		mBuilder.setContentText(contentText);
		mBuilder.setContentIntent(downloadPending);
		mBuilder.setOngoing(true);
		mBuilder.setColor(colorNotification);
		notificationManagerDownload.notify(notificationId, mBuilder.build());
	}

	/**
	 * Runs on the background thread and streams the response in 2048-byte chunks to
	 * fullSongPathOnSDCard, overwriting any file already there. Any exception, including a
	 * malformed URL or a network failure, is swallowed and leaves the result null.
	 */
	protected Boolean downloadMusicFile(Void... params) {
		int count, lengthOfFile;
		long total = 0, lastPublished = 0;
		byte data[] = new byte[2048];
		BufferedInputStream in = null;
		FileOutputStream fileOutputStream = null;
		// Stays null unless the whole file was read and the close step succeeds; this method never
		// returns false.
		Boolean resultDownload = null;
		boolean completed = false;

		try {

			// Only the last path segment is URL-encoded, e.g. ".../songs/my song.mp3" is requested
			// as ".../songs/my%20song.mp3".
			String fileName = songData.getMediaUrl()
					.substring(songData.getMediaUrl().lastIndexOf("/") + 1, songData.getMediaUrl().length());
			String url = songData.getMediaUrl().substring(0, songData.getMediaUrl().lastIndexOf("/") + 1)
					+ Uri.encode(fileName);

			URLConnection connect = new URL(url).openConnection();
			connect.connect();
			// getContentLength returns -1 when the server sends no length, and that turns off the
			// progress reports below.
			lengthOfFile = connect.getContentLength();
			in = new BufferedInputStream(connect.getInputStream(), 8192);
			fileOutputStream = new FileOutputStream(fullSongPathOnSDCard);

			while ((count = in.read(data)) != -1) {
				total += count;
				// report progress about every 20 KB, when the server gave the length
				if (lengthOfFile > 0 && total > (20 * 1000 + lastPublished)) {
					// E.g. 51,200 of 1,024,000 bytes gives 51,200 * 100 / 1,024,000 = 5; total is
					// a long, so the product is computed without int overflow.
					publishProgress((int) (total * 100 / lengthOfFile));
					lastPublished = total;
				}
				fileOutputStream.write(data, 0, count);
			}
			completed = true;

		} catch (Exception e) {
		}

		// Runs even if the transfer threw, closing the streams that were opened; the result stays
		// null unless the transfer completed.
		try {
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			if (in != null) {
				in.close();
			}

			if (completed) {
				resultDownload = true;
			}
		} catch (Exception e) {
		}
		return resultDownload;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return downloadMusicFile(params);
	}

	/**
	 * Called on the UI thread through onProgressUpdate; it rewrites the text on the shared builder
	 * and reposts with the same id, replacing the previous percentage.
	 */
	protected void showDownloadProgress(Integer... values) {
		super.onProgressUpdate(values);

		contentText = values[0] + "% complete";

		mBuilder.setContentTitle(musicTitle);
		mBuilder.setContentText(contentText);
		notificationManagerDownload.notify(notificationId, mBuilder.build());
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		showDownloadProgress(values);

	}

	/**
	 * Handles the three outcomes: null cancels the notification and shows an error toast, true
	 * saves the song and finishes, false only cancels the notification. The Battambang font is
	 * loaded from assets on each call and used only for the toasts.
	 */
	protected void showDownloadResult(Boolean result) {
		super.onPostExecute(result);

		final Typeface typeFont = Typeface.createFromAsset(context.getAssets(), "Kh-Battambang.ttf");

		// result is null mean download fail
		if (result == null) {
			try {
				notificationManagerDownload.cancel(notificationId);
			} catch (OutOfMemoryError e) {
				Log.e("Error: ", e.getMessage());
			}

			Spannable span = new SpannableString("Sorry " + context.getString(R.string.downloadError));
			span.setSpan(new CustomTypefaceSpan("", typeFont), 0, span.length(), 10);
			Toast.makeText(context, span, Toast.LENGTH_SHORT).show();
		} else {
			if (result) {

				// save song data to realm
				RealmHelper.getInstance(context).getRealm().executeTransaction(new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						SongDownloadModel songDownloadModel = new SongDownloadModel();
						songDownloadModel.setTitle(songData.getTitle());
						songDownloadModel.setMusic_id(songData.getMusicId());
						songDownloadModel.setMusic_duration(songData.getDuration());
						songDownloadModel.setMusic_url(fullSongPathOnSDCard);
						songDownloadModel.setAlbum(songData.getAlbum());
						songDownloadModel.setImageAlbum(songData.getArtworkUrl());
						songDownloadModel.setAvatar(songData.getThumbnailUrl());

						// Inserts only when no record with this music_id exists, so downloading a
						// song again keeps the first stored record and its path.
						SongDownloadModel config = realm.where(SongDownloadModel.class)
								.equalTo("music_id", songDownloadModel.getMusic_id()).findFirst();

						if (config == null) {
							realm.copyToRealmOrUpdate(songDownloadModel);
						}

					}
				});

				Spannable span = new SpannableString(musicTitle + " " + context.getString(R.string.getsavefile));
				span.setSpan(new CustomTypefaceSpan("", typeFont), 0, span.length(), 10);
				Toast.makeText(context, span, Toast.LENGTH_SHORT).show();
				// Runs after the Realm transaction commits, so the server update is sent only once
				// the song has been recorded locally.
				completedDownload();
			} else {

				try {
					notificationManagerDownload.cancel(notificationId);
				} catch (OutOfMemoryError e) {
					Log.e("Error: ", e.getMessage());
				}
			}
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		showDownloadResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		downloadNotification();
	}

	/**
	 * Sends a request carrying the song id; success and error are only logged, and any exception
	 * while building or sending it is caught, so a failed report leaves the finished download
	 * untouched.
	 */
	public void updateDownloadSong(String songId) {
		try {
			RequestUpdateDownloadMusicBySongId request = new RequestUpdateDownloadMusicBySongId(context);
			request.setSong_id(songId);
			request.setOnResponseCallback(new ResponseCallback() {

				@Override
				public void onError(VolleyError error) {
					Log.e("Error: ", "update song download");

				}

				@Override
				public void onSuccess(String value) {
					Log.i("Success: ", "update song download");

				}
			});
			request.execute();
		} catch (Exception e) {
			Log.e("Error: ", "update song download");
		}

	}
}
