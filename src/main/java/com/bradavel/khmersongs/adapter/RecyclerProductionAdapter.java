/*
 * Feeds production cards to a RecyclerView and narrows them by name. The add and clear methods
 * keep two lists in step: items holds every production received, and filterItems holds the rows on
 * screen, which back getItemCount, getItem and binding. The Filter from getFilter scans items off
 * the main thread, and publishResults swaps filterItems for the matches. Each bound row carries
 * its model as a view tag, so one shared click handler can hand the tapped production to the
 * registered listener.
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
import com.bradavel.khmersongs.model.ProductionModel;
import com.bradavel.khmersongs.utils.ColorGenerator;
import com.bradavel.khmersongs.utils.TypeFaceUtils;
import com.bradavel.khmersongs.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecyclerProductionAdapter extends RecyclerView.Adapter<RecyclerProductionAdapter.RecyclerViewHolder> implements View.OnClickListener, Filterable {

    // Tag key under which each item view stores its bound model
    private static final int ITEM_DATA = -222;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * items is the full set and filterItems is what the list shows. Once a filter has run,
     * filterItems points at the list built by performFiltering rather than the one made in the
     * constructor.
     */
    private List<ProductionModel> items, filterItems;
    private OnRecyclerItemClickListener<ProductionModel> onRecyclerItemClickListener;

    public RecyclerProductionAdapter(Context context) {
        mContext = context;
        // Copied on every change, so the filter's worker thread reads a snapshot while rows are
        // added or cleared on the main thread.
        items = new CopyOnWriteArrayList<>();
        filterItems = new ArrayList<>();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is made from the constructor's context on the first row and then reused.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mContext);
        }
        View itemView = mInflater.inflate(R.layout.production_card, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // This adapter is the click listener for every row, and the tag set below is how onClick
        // tells rows apart. The tag must be rewritten on each bind because a holder can be bound
        // to another position later.
        holder.onBind(getItem(position));
        holder.mView.setOnClickListener(this);
        holder.mView.setTag(ITEM_DATA, getItem(position));
    }

    @Override
    public int getItemCount() {
        // Counts visible rows, not all rows: after a query that matched nothing this is 0 even
        // though items is not empty.
        return filterItems == null ? 0 : filterItems.size();
    }

    /**
     * Inserts or updates a production in both lists. A match is found by indexOf, so by the
     * model's equals: an equal production replaces the old one at its position, and anything else
     * is appended. The visible list is changed the same way without re-running the filter, so a
     * new row shows even if it does not match the last query.
     */
    public void add(ProductionModel production) {
        if (items.size() > 0) {
            int index = items.indexOf(production);
            if (index > -1) {
                items.set(index, production);
            } else {
                items.add(production);
            }
        } else {
            items.add(production);
        }

        if (filterItems.size() > 0) {
            int index = filterItems.indexOf(production);
            if (index > -1) {
                filterItems.set(index, production);
            } else {
                filterItems.add(production);
            }
        } else {
            filterItems.add(production);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the full and the visible list together, so getItemCount drops to 0.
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

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener<ProductionModel> onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * Indexes the visible list, so positions count filtered rows, not items, and must be below
     * getItemCount.
     */
    public ProductionModel getItem(int position) {
        return filterItems.get(position);
    }

    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Reads back the model tagged on the row in onBindViewHolder. With no listener registered,
     * taps do nothing.
     */
    @Override
    public void onClick(View v) {
        if (onRecyclerItemClickListener != null) {
            ProductionModel production = (ProductionModel) v.getTag(ITEM_DATA);
            onRecyclerItemClickListener.onItemClick(production);
        }
    }

    private class ItemFilter extends Filter {

        /**
         * Android's Filter calls this on its worker thread. A production matches if its
         * lower-cased name contains the lower-cased query, in the default locale. The constraint
         * must be non-null, and an empty one matches every name because every string contains "".
         * Example: the query "sun" with names "Sunday" and "Rising Sun" keeps both, in their order
         * in items.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<ProductionModel> list = items;
            int count = list.size();
            final ArrayList<ProductionModel> nList = new ArrayList<>(count);
            ProductionModel production;
            for (int i = 0; i < count; i++) {
                production = list.get(i);
                if (production.getProduction_name().toLowerCase().contains(filterString)) {
                    // Equal productions in items give a single row. The check is a linear scan of
                    // the matches found so far.
                    if (!nList.contains(production)) {
                        nList.add(production);
                    }
                }
            }
            results.values = nList;
            results.count = nList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filterItems = (List<ProductionModel>) filterResults.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Caches the name and avatar views of one production card; onBind fills them with whatever
     * model the adapter passes in.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView mName;
        private ImageView mAvatar;
        private View mView;

        public RecyclerViewHolder(View v) {
            super(v);
            mView = v;
            mName = (TextView) v.findViewById(R.id.production_name);
            mAvatar = (ImageView) v.findViewById(R.id.production_avatar);
        }

        public void onBind(ProductionModel production) {
            mName.setTypeface(TypeFaceUtils.init(mName.getContext()).getTypeface());
            mName.setText(production.getProduction_name());
            // A non-empty avatar URL is loaded by Glide at 250 by 250 and centre-cropped, with the
            // thumbnail drawable shown while loading and on failure.
            if (!TextUtils.isEmpty(production.getAvatar())) {
                Glide.with(mView.getContext())
                        .load(production.getAvatar())
                        .override(250, 250)
                        .placeholder(R.drawable.ic_production_thumbnail)
                        .error(R.drawable.ic_production_thumbnail)
                        .centerCrop()
                        .into(mAvatar);
            } else {
                // No avatar: show the name on a random colour instead
                int color = ColorGenerator.MATERIAL.getRandomColor();
                TextDrawable drawable = TextDrawable.builder().beginConfig().endConfig().rect().build(production.getProduction_name(), color);
                mAvatar.setImageDrawable(drawable);
            }
        }
    }

}
