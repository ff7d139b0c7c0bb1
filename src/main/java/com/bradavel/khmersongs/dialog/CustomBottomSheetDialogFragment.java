/*
 * Shows the current play queue in a bottom sheet. The list is filled once, when the dialog is set
 * up, from Utility.getMusicList(). Tapping a row passes the song and its position to the callback
 * given through setCallback, while the adapter's own item event opens that song's full option
 * menu. Swiping the sheet down until it is hidden dismisses the fragment.
 */
package com.bradavel.khmersongs.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.adapter.PlayingListAdapter;
import com.bradavel.khmersongs.listeners.OnCustomItemClickListener;
import com.bradavel.khmersongs.listeners.OnResponseItemClickListener;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.utils.Utility;

public class CustomBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private PlayingListAdapter playingListAdapter;
    /**
     * Optional: while it is null, row taps do nothing. Set it before the sheet is shown.
     */
    private OnResponseItemClickListener mCallback;

    private ListView songListView;

    public void setCallback(OnResponseItemClickListener callback) {
        mCallback = callback;
    }

    /**
     * Dismisses once the sheet reaches the hidden state, so the fragment does not stay attached
     * behind a sheet the user can no longer see; sliding is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.songlist_bottomsheet, null);
        dialog.setContentView(view);

        // The content view's parent is the sheet container inside the dialog's CoordinatorLayout,
        // and its layout params carry the BottomSheetBehavior that receives the callback.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        playingListAdapter = new PlayingListAdapter(getContext());
        // The queue is copied once, so songs added later appear only when the sheet is opened
        // again.
        for (MediaData result : Utility.getMusicList()) {
            playingListAdapter.addItem(result);
        }
        songListView = (ListView) view.findViewById(R.id.playing_list);
        // If the layout has no playing_list view, the sheet is shown without a list or any click
        // handlers.
        if (songListView != null) {
            songListView.setAdapter(playingListAdapter);
            // The adapter's own click event opens the full option menu, download included, for
            // that song.
            playingListAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener<MediaData>() {
                @Override
                public void onItemClick(MediaData item) {
                    new AddToShowPlaylistDialog(getActivity()).showAlertOptionDialog(item);
                }
            });
            songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (mCallback != null) {
                        mCallback.onItemClick(playingListAdapter.getItem(position), position);
                    }
                }
            });
        }
    }
}
