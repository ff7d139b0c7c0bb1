/*
 * Supplies song rows to a list view: title and album in the typeface from TypeFaceUtils, duration,
 * view and download counts, and a Glide thumbnail. Songs arrive by addItem or all at once by
 * setItems and leave by remove or clear, each followed by a redraw notice. Every row's overflow
 * icon is wired to this adapter, which reads the song tagged on the tapped icon and passes it to
 * the listener set by setOnCustomItemClickListener.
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

public class MusicAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Tag key under which getView stores each row's song on its overflow icon and onClick reads it
     * back.
     */
    private static final int ITEM_DATA = -2555;
    private Context mContext;
    private List<MediaData> items;
    private OnCustomItemClickListener<MediaData> onCustomItemClickListener;

    public MusicAdapter(Context context) {
        mContext = context;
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
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.items_song, parent, false);
        }

        ImageView listenIcon = (ImageView) view.findViewById(R.id.listen_icon);
        TextView titleSong = (TextView) view.findViewById(R.id.title_song);
        ImageView avatarSong = (ImageView) view.findViewById(R.id.avatar_song);
        TextView albumSong = (TextView) view.findViewById(R.id.album_song);
        TextView durationSong = (TextView) view.findViewById(R.id.duration_song);
        View overflowIcon = view.findViewById(R.id.overflow_icon);
        TextView totalView = (TextView) view.findViewById(R.id.total_view);
        ImageView downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        TextView downloadSong = (TextView) view.findViewById(R.id.download_song);
        MediaData mediaData = (MediaData) getItem(position);
        // Title
        titleSong.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
        titleSong.setText(mediaData.getTitle());

        // Album
        albumSong.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
        // Album text is cut to its first 100 characters: a 150-character album shows characters 0
        // to 99, while a 40-character one shows in full; getAlbum must not return null, as its
        // length is read.
        String album = mediaData.getAlbum();
        int length = album.length();
        albumSong.setText(album.substring(0, length < 100 ? length : 100));

        // Duration
        durationSong.setText(mediaData.getDuration());

        // View and download counts appear only when a view count exists; a missing download count
        // is passed on as an empty string. Both branches set every count view, as rows are reused.
        if (!TextUtils.isEmpty(mediaData.getTotalView())) {
            listenIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            totalView.setText(AppUtils.getTotalViewCount(mediaData.getTotalView()));
            downloadSong.setText(AppUtils.getTotalViewCount(!TextUtils.isEmpty(mediaData.getTotalDownload()) ? mediaData.getTotalDownload() : ""));
        } else {
            // Songs with no view count hide the listen and download icons and show no counts.
            listenIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            totalView.setText("");
            downloadSong.setText("");
        }

        // Load image
        Glide.with(mContext).load(mediaData.getThumbnailUrl()).override(110, 110).placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher).centerCrop().into(avatarSong);

        // The tag is set on every call, so a recycled row's icon reports the song now shown in it,
        // not the one it held before.
        overflowIcon.setOnClickListener(this);
        overflowIcon.setTag(ITEM_DATA, mediaData);
        return view;
    }

    public void addItem(MediaData mediaData) {
        if (items.size() > 0) {
            // indexOf matches by the model's equals, so a song equal to one in the list replaces
            // it in place; anything else is appended.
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
        // Taps before a listener is set are ignored.
        if (onCustomItemClickListener != null) {
            MediaData mediaData = (MediaData) v.getTag(ITEM_DATA);
            onCustomItemClickListener.onItemClick(mediaData);
        }
    }

    public void setOnCustomItemClickListener(OnCustomItemClickListener<MediaData> mCustomItemClickListener) {
        this.onCustomItemClickListener = mCustomItemClickListener;
    }

    public List<MediaData> getSongModels() {
        // Returns the backing list itself, so changes made through it skip notifyDataSetChanged.
        return items;
    }

    public void remove(MediaData mediaData) {
        // Removes the first element equal to the song, if there is one.
        items.remove(mediaData);
        notifyDataSetChanged();
    }

    public void setItems(List<MediaData> items) {
        // The caller's list becomes the backing list, so later addItem, remove and clear calls
        // change that list.
        this.items = items;
        notifyDataSetChanged();
    }
}
