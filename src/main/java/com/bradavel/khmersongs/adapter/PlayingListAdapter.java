/*
 * Supplies rows for the play queue list: title, album, duration, optional view and download
 * counts, a thumbnail, and an animated indicator on the row whose music id matches the playlist
 * manager's current item. Thumbnails come from Glide, or from the adapter's own ImageLoader when
 * the song's music type is 3. Songs are added with addItem and taken away with remove or clear,
 * each followed by a redraw notice, and overflow icon taps pass the row's song to the listener.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.imageLoader.ImageLoader;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.utils.AppUtils;
import com.bradavel.khmersongs.utils.TypeFaceUtils;
import com.bradavel.khmersongs.utils.Utility;
import com.bradavel.khmersongs.widget.CustomPlayingIndicator;

import java.util.ArrayList;
import java.util.List;

public class PlayingListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Key that tags each overflow icon with its row's song for onClick.
     */
    private static final int ITEM_DATA = -2593;
    private Context mContext;
    private List<MediaData> items;
    private OnCustomItemClickListener<MediaData> onCustomItemClickListener;
    /**
     * Created once with the context and used for every row whose music type is 3.
     */
    private ImageLoader imgLoader;

    public PlayingListAdapter(Context context) {
        mContext = context;
        this.items = new ArrayList<>();
        this.imgLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.items_playing_song, parent, false);
        }

        CustomPlayingIndicator playingIndicator = (CustomPlayingIndicator) view.findViewById(R.id.currently_playing_indicator);
        ImageView listenIcon = (ImageView) view.findViewById(R.id.listen_icon);
        TextView titleSong = (TextView) view.findViewById(R.id.title_song);
        ImageView avatarSong = (ImageView) view.findViewById(R.id.avatar_song);
        TextView albumSong = (TextView) view.findViewById(R.id.album_song);
        TextView durationSong = (TextView) view.findViewById(R.id.duration_song);
        View overflowIcon = view.findViewById(R.id.overflow_icon);
        TextView totalView = (TextView) view.findViewById(R.id.total_view);
        ImageView iconDuration = (ImageView) view.findViewById(R.id.duration_icon);
        ImageView downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        TextView downloadSong = (TextView) view.findViewById(R.id.download_song);
        MediaData mediaData = (MediaData) getItem(position);
        // Title
        titleSong.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
        titleSong.setText(mediaData.getTitle());

        // Album
        albumSong.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
        albumSong.setText(mediaData.getAlbum());

        // Duration
        durationSong.setText(mediaData.getDuration());
        // Built for every row but applied only in the branch that hides the counts.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        if (!TextUtils.isEmpty(mediaData.getTotalView())) {
            // A reused row may come from a song without counts, so the layout's 16dp duration icon
            // with its 4dp right margin and the count views are shown again.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utility.dpToPx(16, mContext), Utility.dpToPx(16, mContext));
            iconParams.setMargins(0, 0, Utility.dpToPx(4, mContext), 0);
            iconDuration.setLayoutParams(iconParams);
            iconDuration.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadSong.setVisibility(View.VISIBLE);
            totalView.setText(AppUtils.getTotalViewCount(mediaData.getTotalView()));
            downloadSong.setText(AppUtils.getTotalViewCount(!TextUtils.isEmpty(mediaData.getTotalDownload()) ? mediaData.getTotalDownload() : ""));
        } else {
            // Songs with no view count get a wrap-content, zero-margin duration icon that is set
            // GONE, and every count view is hidden, so no count from a previous song stays visible
            // in a reused row.
            listenIcon.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
            iconDuration.setLayoutParams(layoutParams);
            iconDuration.setVisibility(View.GONE);
            totalView.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            downloadSong.setVisibility(View.GONE);
        }
        // Load image
        if (mediaData.getMusicType() != 3)
            Glide.with(mContext).load(mediaData.getThumbnailUrl()).override(110, 110).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).centerCrop().into(avatarSong);
        else
            imgLoader.DisplayImage(mediaData.getThumbnailUrl(), avatarSong);

        // Current playing song
        if (App.getPlaylistManager() != null && App.getPlaylistManager().getCurrentItem().getMusicId().equals(mediaData.getMusicId())) {
            // The manager's current item and its music id are read without checks, so both must be
            // non-null whenever a manager exists; a match shows the indicator in red and starts
            // it, and any other row sets it INVISIBLE, which keeps its space, so a recycled row
            // does not keep showing it.
            playingIndicator.setVisibility(View.VISIBLE);
            playingIndicator.setDrawColor(Color.RED);
            playingIndicator.play();
        } else
            playingIndicator.setVisibility(View.INVISIBLE);

        // Rewired on every bind, so a recycled row's icon reports the song it now shows.
        overflowIcon.setOnClickListener(this);
        overflowIcon.setTag(ITEM_DATA, mediaData);
        return view;
    }

    public void addItem(MediaData mediaData) {
        if (items.size() > 0) {
            // A song equal to one in the queue replaces it at the same position, so adding a song
            // twice through addItem leaves one row; new songs go to the end.
            int index = items.indexOf(mediaData);
            if (index > -1) {
                items.set(index, mediaData);
            } else {
                items.add(mediaData);
            }
        } else {
            items.add(mediaData);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (items.size() > 0) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (onCustomItemClickListener != null) {
            // Taps before a listener is set are ignored; otherwise the listener gets the song
            // tagged on the tapped icon.
            MediaData mediaData = (MediaData) v.getTag(ITEM_DATA);
            onCustomItemClickListener.onItemClick(mediaData);
        }
    }

    public void setOnCustomItemClickListener(OnCustomItemClickListener<MediaData> mCustomItemClickListener) {
        this.onCustomItemClickListener = mCustomItemClickListener;
    }

    public void remove(MediaData mediaData) {
        // Removes the first song equal to the given one; the list is left as is if none is equal.
        items.remove(mediaData);
        notifyDataSetChanged();
    }
}
