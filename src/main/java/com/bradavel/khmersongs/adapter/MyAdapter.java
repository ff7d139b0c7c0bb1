/*
 * Supplies searchable song rows to a list view, keeping two lists: items, all songs, and
 * filterItems, the ones shown. addItem, remove and clear change both lists, while the filter
 * rebuilds the shown list from items on a worker thread by matching titles without regard to case,
 * then swaps it in on the main thread. getCount, getItem and getView read only filterItems, so a
 * search narrows the rows without losing songs. Overflow icon taps pass the row's song to the
 * listener set through setOnCustomItemClickListener.
 */
package com.bradavel.khmersongs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.utils.AppUtils;
import com.bradavel.khmersongs.utils.TypeFaceUtils;
import com.bradavel.khmersongs.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyAdapter extends BaseAdapter implements View.OnClickListener, Filterable {

    /**
     * Key that tags each row's overflow icon with its song for onClick.
     */
    private static final int ITEM_DATA = -2333;
    /**
     * One filter instance serves every getFilter call.
     */
    private ItemFilter mFilter = new ItemFilter();
    private Context mContext;
    private List<MediaData> items;
    private List<MediaData> filterItems;
    private OnCustomItemClickListener<MediaData> onCustomItemClickListener;

    public MyAdapter(Context context) {
        mContext = context;
        // Copied on every change, so the filter's worker thread reads a snapshot while rows are
        // added or cleared on the main thread.
        this.items = new CopyOnWriteArrayList<>();
        this.filterItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return filterItems.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public Object getItem(int position) {
        return filterItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.items_song, parent, false);
        }

        ImageView iconDuration = (ImageView) view.findViewById(R.id.duration_icon);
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
        albumSong.setText(mediaData.getAlbum());

        // Duration
        durationSong.setText(mediaData.getDuration());

        if (!TextUtils.isEmpty(mediaData.getTotalView())) {
            // A reused row may come from a song without counts, so the layout's 16dp duration icon
            // with its 4dp right margin and the count views are shown again.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utility.dpToPx(16, mContext), Utility.dpToPx(16, mContext));
            iconParams.setMargins(0, 0, Utility.dpToPx(4, mContext), 0);
            iconDuration.setLayoutParams(iconParams);
            iconDuration.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadSong.setVisibility(View.VISIBLE);
            totalView.setText(AppUtils.getTotalViewCount(mediaData.getTotalView()));
            downloadSong.setText(AppUtils.getTotalViewCount(!TextUtils.isEmpty(mediaData.getTotalDownload()) ? mediaData.getTotalDownload() : ""));
        } else {
            // Rows with no view count get a wrap-content duration icon with no margins, and it and
            // every count view are set GONE so none of them takes up space.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            iconDuration.setLayoutParams(layoutParams);
            iconDuration.setVisibility(View.GONE);
            listenIcon.setVisibility(View.GONE);
            totalView.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            downloadSong.setVisibility(View.GONE);
        }

        // Load image
        Glide.with(mContext).load(mediaData.getThumbnailUrl()).override(110, 110).placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher).centerCrop().into(avatarSong);

        overflowIcon.setOnClickListener(this);
        // Reset on every bind so a recycled row's icon carries the song it now shows.
        overflowIcon.setTag(ITEM_DATA, mediaData);
        return view;
    }

    public void addItem(MediaData mediaData) {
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

        // The song is merged into the shown list by the same equals-based rule, so a new song
        // appears at once even while a search is active, whether or not its title matches.
        if (filterItems.size() > 0) {
            int index = filterItems.indexOf(mediaData);
            if (index > -1) {
                filterItems.set(index, mediaData);
            } else {
                filterItems.add(mediaData);
            }
        } else {
            filterItems.add(mediaData);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        if (items.size() > 0) {
            items.clear();
        }
        if (filterItems.size() > 0) {
            filterItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (onCustomItemClickListener != null) {
            MediaData mediaData = (MediaData) v.getTag(ITEM_DATA);
            onCustomItemClickListener.onItemClick(mediaData);
        }
    }

    public void setOnCustomItemClickListener(OnCustomItemClickListener<MediaData> mCustomItemClickListener) {
        this.onCustomItemClickListener = mCustomItemClickListener;
    }

    public List<MediaData> getSongModels() {
        // Returns the shown list, which after a search holds only the matching songs.
        return filterItems;
    }

    public void remove(MediaData mediaData) {
        // Taken out of both lists so it neither shows now nor comes back when the filter runs
        // again.
        filterItems.remove(mediaData);
        items.remove(mediaData);
        notifyDataSetChanged();
    }

    public void setItems(List<MediaData> items) {
        // Both fields then point at the caller's single list; addItem's second step then finds the
        // song its first step just added and replaces it instead of adding it twice.
        this.filterItems = items;
        this.items = items;
        notifyDataSetChanged();
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // constraint must not be null; an empty one matches every title, since every string
            // contains the empty string. For example, Love becomes love and matches the title My
            // Love Song.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Reads from items, not filterItems, so each search starts from all songs rather than
            // narrowing the last result.
            final List<MediaData> list = items;

            int count = list.size();
            final List<MediaData> nlist = new ArrayList<>(count);

            for (MediaData mediaData : list) {
                // Songs equal to one already collected are skipped, so duplicates in items show
                // once.
                if (mediaData.getTitle().toLowerCase().contains(filterString) && !nlist.contains(mediaData)) {
                    nlist.add(mediaData);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and swaps in the new list, which later addItem and remove
            // calls then edit.
            filterItems = (List<MediaData>) results.values;
            notifyDataSetChanged();
        }

    }
}
