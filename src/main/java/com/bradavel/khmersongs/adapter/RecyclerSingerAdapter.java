/*
 * Shows singer cards in a RecyclerView and can narrow them to singers whose name contains a query.
 * The add and clear methods keep two lists in step: items, every singer received, and filterItems,
 * the rows shown, which drive getItemCount, getItem and binding. The Filter from getFilter
 * searches items off the main thread and then installs the matches as the new filterItems. Each
 * row stores its singer in a view tag, so the adapter's single onClick can pass the tapped singer
 * to the listener.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.listeners.OnRecyclerItemClickListener;
import com.bradavel.khmersongs.model.SingerModel;
import com.bradavel.khmersongs.utils.ColorGenerator;
import com.bradavel.khmersongs.utils.TypeFaceUtils;
import com.bradavel.khmersongs.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;

public class RecyclerSingerAdapter extends RecyclerView.Adapter<RecyclerSingerAdapter.RecyclerViewHolder> implements View.OnClickListener {

    // Tag key under which each item view stores its bound model
    private static final int ITEM_DATA = -223;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * filterItems is replaced by the list built in performFiltering whenever a filter publishes,
     * so it is not always the list made in the constructor.
     */
    private List<SingerModel> items, filterItems;
    private OnRecyclerItemClickListener<SingerModel> onRecyclerItemClickListener;

    public RecyclerSingerAdapter(Context context) {
        mContext = context;
        items = new ArrayList<>();
        filterItems = new ArrayList<>();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the constructor's context the first time a card is needed.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mContext);
        }
        View itemView = mInflater.inflate(R.layout.singer_card, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // A holder may later show a different position, so the click handler and the singer tag
        // are set again on every bind.
        holder.onBind(getItem(position));
        holder.mView.setOnClickListener(this);
        holder.mView.setTag(ITEM_DATA, getItem(position));
    }

    @Override
    public int getItemCount() {
        // This is the number of shown rows, which can be smaller than items after filtering.
        return filterItems == null ? 0 : filterItems.size();
    }

    /**
     * Example: with items [A, B], adding B2 that equals B gives [A, B2], and adding C gives [A, B,
     * C]. filterItems is updated the same way, so an added singer is shown whether or not it
     * matches the last query.
     */
    public void add(SingerModel singer) {
        if (items.size() > 0) {
            int index = items.indexOf(singer);
            if (index > -1) {
                items.set(index, singer);
            } else {
                items.add(singer);
            }
        } else {
            items.add(singer);
        }

        if (filterItems.size() > 0) {
            int index = filterItems.indexOf(singer);
            if (index > -1) {
                filterItems.set(index, singer);
            } else {
                filterItems.add(singer);
            }
        } else {
            filterItems.add(singer);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears both lists so nothing is shown until singers are added again.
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

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener<SingerModel> onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * The position refers to the shown list, not to items.
     */
    public SingerModel getItem(int position) {
        return filterItems.get(position);
    }

    private ItemFilter mFilter = new ItemFilter();

    /**
     * Returns the one Filter made with the adapter. This class does not implement Filterable, so
     * callers reach the filter only through this method.
     */
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public void onClick(View v) {
        // The singer comes from the tag set in onBindViewHolder. Taps are ignored when no listener
        // is set.
        if (onRecyclerItemClickListener != null) {
            SingerModel singer = (SingerModel) v.getTag(ITEM_DATA);
            onRecyclerItemClickListener.onItemClick(singer);
        }
    }

    private class ItemFilter extends Filter {

        /**
         * Compares lower-cased singer names with the lower-cased query as a substring. The query
         * must not be null, and an empty one keeps every singer. Example: "ma" matches "Mao" and
         * "Thoma" but not "Sok".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<SingerModel> list = items;
            int count = list.size();
            final ArrayList<SingerModel> nList = new ArrayList<>(count);
            SingerModel singer;
            for (int i = 0; i < count; i++) {
                singer = list.get(i);
                if (singer.getSinger_name().toLowerCase().contains(filterString)) {
                    // Keeps one row per set of equal singers by scanning the matches found so far.
                    if (!nList.contains(singer)) {
                        nList.add(singer);
                    }
                }
            }
            results.values = nList;
            results.count = nList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // On the main thread, the matches become the shown list and the whole view is
            // refreshed.
            filterItems = (List<SingerModel>) filterResults.values;
            notifyDataSetChanged();
        }

    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView mName;
        private ImageView mAvatar;
        private View mView;

        public RecyclerViewHolder(View v) {
            super(v);
            mView = v;
            mName = (TextView) v.findViewById(R.id.singer_name);
            mAvatar = (ImageView) v.findViewById(R.id.singer_avatar);
        }

        public void onBind(SingerModel singer) {
            mName.setTypeface(TypeFaceUtils.init(mName.getContext()).getTypeface());
            mName.setText(singer.getSinger_name());
            // With an avatar URL, Glide loads it at 250 by 250 and centre-cropped, and the singer
            // thumbnail stands in while loading or on error.
            if (!TextUtils.isEmpty(singer.getAvatar())) {
                Glide.with(mView.getContext())
                        .load(singer.getAvatar())
                        .override(250, 250)
                        .placeholder(R.drawable.ic_singer_thumbnail)
                        .error(R.drawable.ic_singer_thumbnail)
                        .centerCrop()
                        .into(mAvatar);
            } else {
                // No avatar: show the name on a random colour instead
                int color = ColorGenerator.MATERIAL.getRandomColor();
                // The fallback is a rectangular text drawable built from the singer name and the
                // chosen colour.
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .endConfig()
                        .rect()
                        .build(singer.getSinger_name(), color);
                mAvatar.setImageDrawable(drawable);
            }
        }
    }

}
