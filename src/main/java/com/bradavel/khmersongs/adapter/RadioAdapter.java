/*
 * Backs a ListView of radio entries held as MediaData, keeping a full list and the list currently
 * shown. addItem, remove and clear edit both lists, while getCount, getItem and getView read only
 * the shown list, so the rows follow the latest filter. The filter scans the full list on a worker
 * thread and swaps its matches into the shown list on the main thread. getView tags each overflow
 * icon with its row's entry, and onClick hands that entry to the registered listener.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.utils.TypeFaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadioAdapter extends BaseAdapter implements View.OnClickListener, Filterable {

  /**
   * One filter instance is reused for every query, so getFilter always returns the same object.
   */
  private ItemFilter mFilter = new ItemFilter();
  private Context mContext;
  private List<MediaData> items, filterItems;
  private OnCustomItemClickListener<MediaData> onCustomItemClickListener;
  /**
   * Tag key for the overflow icon; View.setTag(int, Object) rejects keys whose top byte is below
   * 2, and any negative int passes that check.
   */
  private static final int ITEM_DATA = -2393;

  public RadioAdapter(Context context) {
    this.mContext = context;
    // Copied on every change, so the filter's worker thread reads a snapshot while rows are
    // added or cleared on the main thread.
    this.items = new CopyOnWriteArrayList<>();
    this.filterItems = new ArrayList<>();
  }

  /**
   * Replaces an equal entry (by equals) in place or appends a new one, separately in each list;
   * e.g. re-adding an entry equal to the one at index 2 overwrites index 2 and getCount stays the
   * same. Because the shown list may be a filter result, a new entry appears even if it does not
   * match the current query.
   */
  public void addItem(MediaData mediaData) {
    if (items.size() > 0) {
      int position = items.indexOf(mediaData);
      if (position > -1) {
        items.set(position, mediaData);
      } else {
        items.add(mediaData);
      }
    } else {
      items.add(mediaData);
    }
    if (filterItems.size() > 0) {
      int position = filterItems.indexOf(mediaData);
      if (position > -1) {
        filterItems.set(position, mediaData);
      } else {
        filterItems.add(mediaData);
      }
    } else {
      filterItems.add(mediaData);
    }
    notifyDataSetChanged();
  }

  public void clear() {
    items.clear();
    filterItems.clear();
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return filterItems.size();
  }

  @Override public Object getItem(int position) {
    return filterItems.get(position);
  }

  @Override public long getItemId(int position) {
    return 0;
  }

  /**
   * Returns the shown list itself, so callers see the filtered rows.
   */
  public List<MediaData> getSongModels() {
    return filterItems;
  }

  /**
   * Reuses convertView when given but looks up its child views on every call; the thumbnail loads
   * at 110 by 110 pixels, centre-cropped, with the launcher icon shown while loading or on
   * failure.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.items_radio, parent, false);
    }
    TextView name = (TextView) view.findViewById(R.id.kh_title);
    ImageView avatar = (ImageView) view.findViewById(R.id.avatar_radio);
    TextView title = (TextView) view.findViewById(R.id.en_title);
    View overflow = view.findViewById(R.id.overflow_icon);

    MediaData radio = (MediaData) getItem(position);

    name.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
    name.setText(radio.getTitle());

    title.setTypeface(TypeFaceUtils.init(mContext).getTypeface());
    title.setText(radio.getAlbum());

    Glide.with(mContext)
        .load(radio.getThumbnailUrl())
        .override(110, 110)
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)
        .centerCrop()
        .into(avatar);

    // The listener and tag are set on every call because a recycled row may still carry an earlier
    // entry.
    overflow.setOnClickListener(this);
    overflow.setTag(ITEM_DATA, radio);
    return view;
  }

  @Override public void onClick(View v) {
    if (onCustomItemClickListener != null) {
      MediaData radio = (MediaData) v.getTag(ITEM_DATA);
      onCustomItemClickListener.onItemClick(radio);
    }
  }

  /**
   * Removes by equals from both lists, so an entry hidden by the filter is still dropped from the
   * full list.
   */
  public void remove(MediaData radio) {
    filterItems.remove(radio);
    items.remove(radio);
    notifyDataSetChanged();
  }

  /**
   * Both fields then share the given list, so a later addItem appends once and its second step
   * finds and resets that same entry.
   */
  public void setItems(List<MediaData> filterItems) {
    this.filterItems = filterItems;
    this.items = filterItems;
    notifyDataSetChanged();
  }

  public void setOnCustomItemClickListener(OnCustomItemClickListener<MediaData> listener) {
    this.onCustomItemClickListener = listener;
  }

  @Override public Filter getFilter() {
    return mFilter;
  }

  private class ItemFilter extends Filter {
    @Override protected FilterResults performFiltering(CharSequence constraint) {

      // Lower-casing both sides makes the match case-insensitive; an empty query keeps every title
      // because every string contains the empty string.
      String filterString = constraint.toString().toLowerCase();

      FilterResults results = new FilterResults();

      final List<MediaData> list = items;

      int count = list.size();
      final ArrayList<MediaData> nlist = new ArrayList<>(count);

      MediaData data;

      for (MediaData aList : list) {
        data = aList;
        if (data.getTitle().toLowerCase().contains(filterString)) {
          nlist.add(data);
        }
      }

      results.values = nlist;
      results.count = nlist.size();

      return results;
    }

    @Override protected void publishResults(CharSequence constraint, FilterResults results) {
      // Only the shown list is replaced, so the full list stays intact and a later, shorter query
      // can widen the results again.
      filterItems = (List<MediaData>) results.values;
      notifyDataSetChanged();
    }
  }
}
