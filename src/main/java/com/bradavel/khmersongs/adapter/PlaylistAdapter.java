/*
 * Supplies rows of saved playlists to a list view, each showing the playlist name in the typeface
 * from TypeFaceUtils with an overflow icon. addItem and clear change the list and ask for a
 * redraw; a tap on a row's overflow icon hands that row's playlist model to the listener set
 * through setOnCustomItemClickListener.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.PlaylistRealmModel;
import com.bradavel.khmersongs.utils.TypeFaceUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Key that tags each overflow icon with its row's playlist model.
     */
    private static final int ITEM_DATA = -2377;
    private Context mContext;
    private List<PlaylistRealmModel> items;
    private OnCustomItemClickListener<PlaylistRealmModel> onCustomItemClickListener;

    public PlaylistAdapter(Context context) {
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
                    .inflate(R.layout.items_playlist, parent, false);
        }

        TextView playlistName = (TextView) view.findViewById(R.id.playlist_name);
        PlaylistRealmModel playlistRealmModel = (PlaylistRealmModel) getItem(position);

        // Title
        playlistName.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
        playlistName.setText(playlistRealmModel.getPlaylist_name());

        View overflowIcon = view.findViewById(R.id.overflow_icon);
        overflowIcon.setOnClickListener(this);
        // Set on every bind, so a recycled row reports the playlist now shown in it.
        overflowIcon.setTag(ITEM_DATA, playlistRealmModel);

        return view;
    }

    public void addItem(PlaylistRealmModel playlistRealmModel) {
        // A playlist equal to one already listed is skipped rather than replacing it, unlike the
        // song adapters; the redraw notice is sent either way.
        if (!items.contains(playlistRealmModel))
            items.add(playlistRealmModel);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are ignored.
        if (onCustomItemClickListener != null) {
            PlaylistRealmModel playlistRealmModel = (PlaylistRealmModel) v.getTag(ITEM_DATA);
            onCustomItemClickListener.onItemClick(playlistRealmModel);
        }
    }

    public void setOnCustomItemClickListener(OnCustomItemClickListener<PlaylistRealmModel> mCustomItemClickListener) {
        this.onCustomItemClickListener = mCustomItemClickListener;
    }
}
