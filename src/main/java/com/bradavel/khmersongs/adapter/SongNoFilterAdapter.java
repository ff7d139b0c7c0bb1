/*
 * Backs an AdapterView list of songs with no filtering: one list of MediaData feeds getCount,
 * getItem and getView. The getView method reuses convertView when one is given and looks up the
 * row's child views on every call. The list changes through addItem, setItems, remove and clear,
 * and each of them requests a refresh. Only the overflow icon on a row is clickable here: it
 * carries its song as a tag, and onClick passes that song to the registered listener.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.utils.AppUtils;
import com.bradavel.khmersongs.utils.TypeFaceUtils;

import java.util.ArrayList;
import java.util.List;

public class SongNoFilterAdapter extends BaseAdapter implements View.OnClickListener {

    // Tag key under which the overflow icon stores its song
    private static final int ITEM_DATA = -2555;

    private Context mContext;
    /**
     * setItems stores the caller's list itself, so later addItem, remove and clear change that
     * list, and getSongModels returns the same list.
     */
    private List<MediaData> items;
    private OnCustomItemClickListener<MediaData> onCustomItemClickListener;

    public SongNoFilterAdapter(Context mContext) {
        this.mContext = mContext;
        this.items = new ArrayList<>();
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
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every field below is set again, in both branches, so
        // no value from the row's previous song is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.items_song, parent, false);
        }
        ImageView listenIcon = (ImageView) convertView.findViewById(R.id.listen_icon);
        TextView songTitle = (TextView) convertView.findViewById(R.id.title_song);
        ImageView songAvatar = (ImageView) convertView.findViewById(R.id.avatar_song);
        TextView songAlbum = (TextView) convertView.findViewById(R.id.album_song);
        TextView songDuration = (TextView) convertView.findViewById(R.id.duration_song);
        View overflowIcon = (View) convertView.findViewById(R.id.overflow_icon);
        TextView songListenCount = (TextView) convertView.findViewById(R.id.total_view);
        ImageView downloadIcon = (ImageView) convertView.findViewById(R.id.download_icon);
        TextView songDownloadCount = (TextView) convertView.findViewById(R.id.download_song);

        MediaData song = (MediaData) getItem(position);
        songTitle.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
        songTitle.setText(song.getTitle());
        songAlbum.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
        String albumName = song.getAlbum();
        // Album text is cut to at most 100 characters
        int length = albumName.length() < 100 ? albumName.length() : 100;
        // Example: a 150-character album name shows its first 100 characters, and a 40-character
        // one shows in full. The album must be non-null.
        songAlbum.setText(albumName.substring(0, length));
        songDuration.setText(song.getDuration());
        // Listen and download counts show only when a view total exists; otherwise both icons are
        // hidden and the count texts emptied.
        if (!TextUtils.isEmpty(song.getTotalView())) {
            listenIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            songListenCount.setText(AppUtils.getTotalViewCount(song.getTotalView()));
            // A missing download total is passed to AppUtils.getTotalViewCount as an empty string,
            // not as null.
            songDownloadCount.setText(AppUtils.getTotalViewCount(!TextUtils.isEmpty(song.getTotalDownload()) ? song.getTotalDownload() : ""));
        } else {
            listenIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            songListenCount.setText("");
            songDownloadCount.setText("");
        }

        // The thumbnail is resized to 110 by 110 and centre-cropped, with the launcher icon shown
        // while loading and on error.
        Glide.with(mContext)
                .load(song.getThumbnailUrl())
                .override(110, 110)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .centerCrop()
                .into(songAvatar);

        // The tag is reset on every call because a recycled row can now show another song.
        overflowIcon.setOnClickListener(this);
        overflowIcon.setTag(ITEM_DATA, song);
        return convertView;
    }

    /**
     * A song equal to one already present, by equals, replaces it at its position; any other song
     * is appended.
     */
    public void addItem(MediaData song) {
        if (items.size() > 0) {
            int index = items.indexOf(song);
            if (index > -1) {
                items.set(index, song);
            } else {
                items.add(song);
            }
        } else {
            items.add(song);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<MediaData> models) {
        this.items = models;
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to song. If there is none, the list stays the same but a
     * refresh is still sent.
     */
    public void remove(MediaData song) {
        items.remove(song);
        notifyDataSetChanged();
    }

    public void clear() {
        if (items.size() > 0) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public List<MediaData> getSongModels() {
        return items;
    }

    public void setOnCustomItemClickListener(OnCustomItemClickListener<MediaData> onCustomItemClickListener) {
        this.onCustomItemClickListener = onCustomItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The song comes from the overflow icon's tag. Taps are ignored when no listener is set.
        if (onCustomItemClickListener != null) {
            MediaData song = (MediaData) v.getTag(ITEM_DATA);
            onCustomItemClickListener.onItemClick(song);
        }
    }

}
