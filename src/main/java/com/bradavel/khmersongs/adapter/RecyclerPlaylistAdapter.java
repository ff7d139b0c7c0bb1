/*
 * Shows a RecyclerView of playlists from a single list, with no filtering. It holds two listeners:
 * a row click reports the model stored in the row's tag, and a click on the row's overflow button
 * reports the item at the position the row was last bound with. add, remove, update and clear each
 * change the list and then refresh every row.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.listeners.OnRecyclerItemClickListener;
import com.bradavel.khmersongs.model.PlaylistRealmModel;
import com.bradavel.khmersongs.utils.TypeFaceUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerPlaylistAdapter extends RecyclerView.Adapter<RecyclerPlaylistAdapter.RecyclerViewHolder>
    implements View.OnClickListener {

  private Context mContext;
  private LayoutInflater mInflater;
  private List<PlaylistRealmModel> items;
  private OnRecyclerItemClickListener<PlaylistRealmModel> onRecyclerItemClickListener;
  private OnRecyclerItemClickListener<PlaylistRealmModel> onRecyclerItemOptionClickListener;
  /**
   * Tag key for a row's playlist; being negative, it passes View.setTag's check that a key's top
   * byte is at least 2.
   */
  private static final int ITEM_DATA = -224;

  public RecyclerPlaylistAdapter(Context context) {
    this.mContext = context;
    this.items = new ArrayList<>();
  }

  /**
   * Appends only when no equal playlist is present, yet refreshes either way, so adding a
   * duplicate leaves the count unchanged.
   */
  public void add(PlaylistRealmModel playlistModel) {

    if (!items.contains(playlistModel)) {
      items.add(playlistModel);
    }

    notifyDataSetChanged();
  }

  public void clear() {
    items.clear();
    notifyDataSetChanged();
  }

  public PlaylistRealmModel getItem(int position) {
    return items.get(position);
  }

  @Override public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  /**
   * A new option listener is created on every bind and captures that bind's position;
   * getItem(position) is read when the button is clicked, not when the row is bound.
   */
  @Override public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
    holder.onBind(getItem(position));
    holder.mView.setOnClickListener(this);
    holder.mView.setTag(ITEM_DATA, getItem(position));

    // handle option
    holder.imageButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (onRecyclerItemOptionClickListener != null) {
          onRecyclerItemOptionClickListener.onItemClick(getItem(position));
        }
      }
    });
  }

  @Override public void onClick(View v) {
    // With no row listener set, a click does nothing; the option listener is checked separately.
    if (onRecyclerItemClickListener != null) {
      PlaylistRealmModel playlistModel = (PlaylistRealmModel) v.getTag(ITEM_DATA);
      onRecyclerItemClickListener.onItemClick(playlistModel);
    }
  }

  @Override public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The inflater is created once and reused for every later row.
    if (mInflater == null) {
      mInflater = LayoutInflater.from(mContext);
    }

    View view = mInflater.inflate(R.layout.items_playlist, parent, false);
    return new RecyclerViewHolder(view);
  }

  public void remove(PlaylistRealmModel playlistModel) {
    // Removes the first playlist equal to the argument; an absent one leaves the list unchanged
    // but still triggers a refresh.
    items.remove(playlistModel);
    notifyDataSetChanged();
  }

  public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener<PlaylistRealmModel> listener) {
    this.onRecyclerItemClickListener = listener;
  }

  public void setOnRecyclerItemOptionClickListener(OnRecyclerItemClickListener<PlaylistRealmModel> listener) {
    this.onRecyclerItemOptionClickListener = listener;
  }

  /**
   * Replaces current with to at its index; a current that is absent leaves the list as it is.
   */
  public void update(PlaylistRealmModel current, PlaylistRealmModel to) {
    // On an empty list nothing is looked up and no refresh is sent.
    if (items.size() > 0) {
      // indexOf compares by equals, so current need only equal the stored playlist, not be the
      // same instance.
      int postion = items.indexOf(current);
      if (postion < 0) return;
      items.set(postion, to);
      notifyDataSetChanged();
    }
  }

  /**
   * Finds the name view and overflow button once per inflated row; the adapter sets the button's
   * listener at bind time.
   */
  public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private TextView playlistName;
    private ImageButton imageButton;
    private View mView;

    public RecyclerViewHolder(View itemView) {
      super(itemView);
      this.mView = itemView;
      playlistName = (TextView) itemView.findViewById(R.id.playlist_name);
      imageButton = (ImageButton) itemView.findViewById(R.id.overflow_icon);
    }

    public void onBind(PlaylistRealmModel playlistModel) {
      playlistName.setTypeface(TypeFaceUtils.init(playlistName.getContext()).getTypeface());
      // Only the playlist name is bound here.
      playlistName.setText(playlistModel.getPlaylist_name());
    }
  }
}
