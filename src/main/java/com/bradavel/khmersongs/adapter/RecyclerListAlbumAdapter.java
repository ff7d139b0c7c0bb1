/*
 * Backs a RecyclerView of albums, keeping a full list and a shown list that start out separate.
 * add and clear edit both lists, while getItemCount and getItem read only the shown list. The
 * filter matches album names against the full list on a worker thread and publishes the matches as
 * the new shown list. Each bound row carries its AlbumModel as a tag, which onClick hands to the
 * registered listener. Rows show the album's avatar image, or a lettered tile in a random color
 * when the avatar is empty.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.listeners.OnRecyclerItemClickListener;
import com.bradavel.khmersongs.model.AlbumModel;
import com.bradavel.khmersongs.utils.ColorGenerator;
import com.bradavel.khmersongs.utils.TypeFaceUtils;
import com.bradavel.khmersongs.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecyclerListAlbumAdapter extends RecyclerView.Adapter<RecyclerListAlbumAdapter.RecyclerViewHolder>
    implements View.OnClickListener, Filterable {

  /**
   * A single filter instance serves every getFilter call.
   */
  private ItemFilter mFilter = new ItemFilter();
  private Context mContext;
  private List<AlbumModel> items;
  private List<AlbumModel> filterItems;
  private OnRecyclerItemClickListener<AlbumModel> onRecyclerItemClickListener;
  /**
   * Created on the first onCreateViewHolder call and reused for every later row.
   */
  private LayoutInflater mInflater;
  /**
   * Tag key for a row's model; being negative, it passes View.setTag's check that a key's top byte
   * is at least 2.
   */
  private static final int ITEM_DATA = -2229;

  public RecyclerListAlbumAdapter(Context context) {
    this.mContext = context;
    // Copied on every change, so the filter's worker thread reads a snapshot while rows are
    // added or cleared on the main thread.
    this.items = new CopyOnWriteArrayList<>();
    this.filterItems = new ArrayList<>();
  }

  /**
   * Replaces an equal album (by equals) in place or appends it, separately in the full and shown
   * lists; e.g. re-adding an album equal to shown row 3 overwrites row 3 without changing the
   * count.
   */
  public void add(AlbumModel albumModel) {
    if (items.size() > 0) {
      int position = items.indexOf(albumModel);
      if (position > -1) {
        items.set(position, albumModel);
      } else {
        items.add(albumModel);
      }
    } else {
      items.add(albumModel);
    }
    if (filterItems.size() > 0) {
      int position = filterItems.indexOf(albumModel);
      if (position > -1) {
        filterItems.set(position, albumModel);
      } else {
        filterItems.add(albumModel);
      }
    } else {
      filterItems.add(albumModel);
    }

    notifyDataSetChanged();
  }

  /**
   * Empties both lists and refreshes even when both were already empty.
   */
  public void clear() {
    if (items.size() > 0) {
      items.clear();
    }
    if (filterItems.size() > 0) {
      filterItems.clear();
    }
    notifyDataSetChanged();
  }

  @Override public Filter getFilter() {
    return mFilter;
  }

  @Override public int getItemCount() {
    // Returns 0 rather than failing if the shown list is null.
    return filterItems == null ? 0 : filterItems.size();
  }

  public AlbumModel getItem(int position) {
    return filterItems.get(position);
  }

  /**
   * Listener and tag are reapplied on each bind because holders move between positions; a click
   * reports the tagged model.
   */
  @Override public void onBindViewHolder(RecyclerViewHolder holder, int position) {
    holder.onBind(getItem(position));
    holder.mView.setOnClickListener(this);
    holder.mView.setTag(ITEM_DATA, getItem(position));
  }

  @Override public void onClick(View v) {
    // With no listener set, a click does nothing.
    if (onRecyclerItemClickListener != null) {
      AlbumModel album = (AlbumModel) v.getTag(ITEM_DATA);
      onRecyclerItemClickListener.onItemClick(album);
    }
  }

  @Override public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (mInflater == null) {
      mInflater = LayoutInflater.from(mContext);
    }

    View view = mInflater.inflate(R.layout.item_list_album_card, parent, false);
    return new RecyclerViewHolder(view);
  }

  public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener<AlbumModel> listener) {
    this.onRecyclerItemClickListener = listener;
  }

  /**
   * Finds the name and avatar views once per inflated row so that binds skip the lookups.
   */
  static class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private TextView mName;
    private ImageView mAvatar;
    private View mView;

    public RecyclerViewHolder(View itemView) {
      super(itemView);
      this.mView = itemView;
      mName = (TextView) itemView.findViewById(R.id.album_name);
      mAvatar = (ImageView) itemView.findViewById(R.id.album_avatar);
    }

    public void onBind(AlbumModel albumModel) {
      mName.setTypeface(TypeFaceUtils.init(mName.getContext()).getTypeface());
      mName.setText(albumModel.getAlbum_name());

      // TextUtils.isEmpty treats null and an empty string alike, so both fall back to the lettered
      // tile.
      if (!TextUtils.isEmpty(albumModel.getAvatar())) {
        // Avatars load at 250 by 250 pixels, centre-cropped, with the album icon while loading and
        // on error.
        Glide.with(mView.getContext())
            .load(albumModel.getAvatar())
            .override(250, 250)
            .placeholder(R.drawable.ic_album)
            .error(R.drawable.ic_album)
            .centerCrop()
            .into(mAvatar);
      } else {
        // A new random color is drawn on every bind, so the same album can show a different tile
        // color after its row is recycled.
        int color = ColorGenerator.MATERIAL.getRandomColor();
        // Builds a rectangular tile from the album name using the builder's default settings.
        TextDrawable drawable =
            TextDrawable.builder().beginConfig().endConfig().rect().build(albumModel.getAlbum_name(), color);
        mAvatar.setImageDrawable(drawable);
      }
    }
  }

  private class ItemFilter extends Filter {
    @Override protected FilterResults performFiltering(CharSequence constraint) {

      // Case-insensitive substring test against the album name; an empty query keeps every album.
      String filterString = constraint.toString().toLowerCase();

      FilterResults results = new FilterResults();

      final List<AlbumModel> list = items;

      int count = list.size();
      final ArrayList<AlbumModel> nlist = new ArrayList<>(count);

      AlbumModel data;

      for (AlbumModel aList : list) {
        data = aList;
        // The contains check drops later albums equal to one already kept, scanning the kept list
        // for each match.
        if (data.getAlbum_name().toLowerCase().contains(filterString)
            && !nlist.contains(data)) {
          nlist.add(data);
        }
      }

      results.values = nlist;
      results.count = nlist.size();

      return results;
    }

    @Override protected void publishResults(CharSequence constraint, FilterResults results) {
      // Only the shown list is replaced, so the full list stays the source for the next query.
      filterItems = (List<AlbumModel>) results.values;
      notifyDataSetChanged();
    }
  }
}
