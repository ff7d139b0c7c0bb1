/*
 * Backs a RecyclerView of channels, keeping a full list and a shown list that start out separate.
 * add and clear edit both lists, while getItemCount and getItem read only the shown list. The
 * filter matches channel names against the full list on a worker thread and publishes the matches
 * as the new shown list. Each bound row's root view carries its ChannelModel as a tag, and the
 * adapter, acting as click listener, passes that model on. getFilter is public although the class
 * does not implement Filterable, so callers reach it through the concrete type.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.listeners.OnRecyclerItemClickListener;
import com.bradavel.khmersongs.model.ChannelModel;
import com.bradavel.khmersongs.utils.TypeFaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecyclerChannelAdapter extends RecyclerView.Adapter<RecyclerChannelAdapter.RecyclerViewHolder>
    implements View.OnClickListener {

  private ItemFilter mFilter = new ItemFilter();
  private Context mContext;
  /**
   * Created on the first onCreateViewHolder call and kept for every later row.
   */
  private LayoutInflater mInflater;
  private List<ChannelModel> items, filterItems;
  private OnRecyclerItemClickListener<ChannelModel> onRecyclerItemClickListener;
  /**
   * Tag key for a row's model; a negative int clears the top-byte check in View.setTag(int,
   * Object).
   */
  private static final int ITEM_DATA = -225;

  public RecyclerChannelAdapter(Context context) {
    this.mContext = context;
    // Copied on every change, so the filter's worker thread reads a snapshot while rows are
    // added or cleared on the main thread.
    this.items = new CopyOnWriteArrayList<>();
    this.filterItems = new ArrayList<>();
  }

  /**
   * Same replace-or-append step in each list using equals; e.g. adding a model equal to shown row
   * 0 rebinds row 0 with the new object and leaves the count unchanged.
   */
  public void add(ChannelModel channelModel) {
    if (items.size() > 0) {
      int position = items.indexOf(channelModel);
      if (position > -1) {
        items.set(position, channelModel);
      } else {
        items.add(channelModel);
      }
    } else {
      items.add(channelModel);
    }
    if (filterItems.size() > 0) {
      int position = filterItems.indexOf(channelModel);
      if (position > -1) {
        filterItems.set(position, channelModel);
      } else {
        filterItems.add(channelModel);
      }
    } else {
      filterItems.add(channelModel);
    }

    notifyDataSetChanged();
  }

  /**
   * Empties both lists and refreshes even when they were already empty.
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

  public Filter getFilter() {
    return mFilter;
  }

  @Override public int getItemCount() {
    // Returns 0 rather than failing if the shown list is null.
    return filterItems == null ? 0 : filterItems.size();
  }

  public ChannelModel getItem(int position) {
    return filterItems.get(position);
  }

  /**
   * Listener and tag are reapplied on every bind because RecyclerView reuses holders across
   * positions; the tag, not the adapter position, decides which model a click reports.
   */
  @Override public void onBindViewHolder(RecyclerViewHolder holder, int position) {
    holder.onBind(getItem(position));
    holder.mView.setOnClickListener(this);
    holder.mView.setTag(ITEM_DATA, getItem(position));
  }

  @Override public void onClick(View v) {
    if (onRecyclerItemClickListener != null) {
      ChannelModel channelModel = (ChannelModel) v.getTag(ITEM_DATA);
      onRecyclerItemClickListener.onItemClick(channelModel);
    }
  }

  @Override public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (mInflater == null) {
      mInflater = LayoutInflater.from(mContext);
    }

    View view = mInflater.inflate(R.layout.channel_card, parent, false);
    return new RecyclerViewHolder(view);
  }

  public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener<ChannelModel> listener) {
    this.onRecyclerItemClickListener = listener;
  }

  /**
   * Finds the name and thumbnail views once per inflated row so that each bind skips the lookups.
   */
  static class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private TextView mName;
    private ImageView mThumbnail;
    private View mView;

    public RecyclerViewHolder(View itemView) {
      super(itemView);
      this.mView = itemView;

      mName = (TextView) itemView.findViewById(R.id.channel_name);
      mThumbnail = (ImageView) itemView.findViewById(R.id.channel_thumbnail);
    }

    /**
     * Thumbnails load at 250 by 250 pixels, centre-cropped, with the channel placeholder shown
     * while loading and on error.
     */
    public void onBind(ChannelModel model) {
      mName.setTypeface(TypeFaceUtils.init(mName.getContext()).getTypeface());
      mName.setText(model.getChannel_name());

      Glide.with(mView.getContext())
          .load(model.getChannel_thumbnail())
          .override(250, 250)
          .placeholder(R.drawable.ic_thumb_mychannel)
          .error(R.drawable.ic_thumb_mychannel)
          .centerCrop()
          .into(mThumbnail);
    }
  }

  private class ItemFilter extends Filter {
    @Override protected FilterResults performFiltering(CharSequence constraint) {

      // Case-insensitive substring test; an empty query keeps every channel.
      String filterString = constraint.toString().toLowerCase();

      FilterResults results = new FilterResults();

      final List<ChannelModel> list = items;

      int count = list.size();
      final ArrayList<ChannelModel> nlist = new ArrayList<>(count);

      ChannelModel data;

      for (ChannelModel aList : list) {
        data = aList;
        // The contains check drops later entries equal to one already kept, at the cost of a scan
        // of the kept list for each match.
        if (data.getChannel_name().toLowerCase().contains(filterString)
            && !nlist.contains(data)) {
          nlist.add(data);
        }
      }

      results.values = nlist;
      results.count = nlist.size();

      return results;
    }

    @Override protected void publishResults(CharSequence constraint, FilterResults results) {
      // Only the shown list is replaced, so the full list remains the source for the next query.
      filterItems = (List<ChannelModel>) results.values;
      notifyDataSetChanged();
    }
  }
}
