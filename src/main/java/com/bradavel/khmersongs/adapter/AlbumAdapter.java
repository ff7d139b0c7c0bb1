/*
 * Feeds a list view with album rows, each showing an album name in the typeface from TypeFaceUtils
 * and a cover loaded by Glide. Callers fill it through addItem and empty it with clear; both send
 * a redraw notice, after which the view calls getCount and getView to rebuild the rows.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.model.AlbumModel;
import com.bradavel.khmersongs.utils.TypeFaceUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private Context mContext;
    private List<AlbumModel> items;

    public AlbumAdapter(Context context) {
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is; a new one is inflated only when none is passed in.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.items_album, parent, false);
        }

        TextView titleSong = (TextView) view.findViewById(R.id.title_album);
        ImageView avatarSong = (ImageView) view.findViewById(R.id.avatar_album);
        AlbumModel albumModel = (AlbumModel) getItem(position);
        // Title
        titleSong.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
        titleSong.setText(albumModel.getAlbum_name());
        // Load image
        Glide.with(mContext).load(albumModel.getAvatar()).override(110, 110).placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher).centerCrop().into(avatarSong);
        return view;
    }

    public void addItem(AlbumModel mediaData) {
        // An album equal to one already held replaces it at the same position, otherwise it goes
        // to the end; on an empty list it is simply appended.
        if (items.size() > 0) {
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
}
