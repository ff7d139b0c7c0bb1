/*
 * Holds typed references to the mini player views in fragment_media_control, found in a single
 * pass by mapBindings, which walks the layout and puts each view into the array slot that
 * sViewsWithIds gives its id. The constructor must run in this order: mapping, casting the slots
 * into fields, tagging the root, then invalidateAll to schedule a first rebind. Every inflate and
 * bind entry point ends in the tag-checked bind or in DataBindingUtil. There are no bound values,
 * so a rebind only clears the dirty flags.
 */
package com.bradavel.khmersongs.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavel.khmersongs.R;

/**
 * Binding for fragment_media_control, the mini player bar: references to its progress bar, the
 * previous, play/pause and next buttons, the artwork and the two title lines, with no bound data.
 */
public class FragmentMediaControlBinding extends ViewDataBinding {
    /**
     * Null because no included layouts are mapped into slots.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers in the bindings array; slot 0 is the root, so ids start at 1.
        sViewsWithIds.put(R.id.ctrl_time_duration, 1);
        sViewsWithIds.put(R.id.ctrl_skip_prev, 2);
        sViewsWithIds.put(R.id.ctrl_play_pause, 3);
        sViewsWithIds.put(R.id.ctrl_skip_next, 4);
        sViewsWithIds.put(R.id.ctrl_artist, 5);
        sViewsWithIds.put(R.id.music_title, 6);
        sViewsWithIds.put(R.id.album_title, 7);
    }
    // views
    @NonNull
    public final android.widget.TextView albumTitle;
    @NonNull
    public final android.widget.ImageView ctrlArtist;
    @NonNull
    public final android.widget.ImageButton ctrlPlayPause;
    @NonNull
    public final android.widget.ImageButton ctrlSkipNext;
    @NonNull
    public final android.widget.ImageButton ctrlSkipPrev;
    @NonNull
    public final android.widget.ProgressBar ctrlTimeDuration;
    @NonNull
    public final android.widget.TextView musicTitle;
    /**
     * The root view, kept in slot 0.
     */
    @NonNull
    private final android.view.View mboundView0;
    /**
     * Starts with every bit set, so bindings are pending until the constructor's invalidateAll
     * narrows this to 1.
     */
    private long mDirtyFlags = -1L;

    public FragmentMediaControlBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eight slots: root plus the seven ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        // Each index must match sViewsWithIds; for example ctrl_play_pause sits at 3 and is cast
        // to ImageButton. A view of another type at that slot would throw ClassCastException here.
        this.albumTitle = (android.widget.TextView) bindings[7];
        this.ctrlArtist = (android.widget.ImageView) bindings[5];
        this.ctrlPlayPause = (android.widget.ImageButton) bindings[3];
        this.ctrlSkipNext = (android.widget.ImageButton) bindings[4];
        this.ctrlSkipPrev = (android.widget.ImageButton) bindings[2];
        this.ctrlTimeDuration = (android.widget.ProgressBar) bindings[1];
        this.musicTitle = (android.widget.TextView) bindings[6];
        this.mboundView0 = (android.view.View) bindings[0];
        // The root's layout tag has already been checked in bind; it is cleared, and setRootTag
        // then stores this binding on the root in its place.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are read and written only under this binding's own lock, as in
        // hasPendingBindings and executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings for a later frame rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still pending; once executeBindings has zeroed the
            // flags, this returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared together under the lock; with no bound values, nothing
        // else follows.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentMediaControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a null parent the root's layout_ attributes are not applied, and the view stays
        // detached.
        return bind(inflater.inflate(R.layout.fragment_media_control, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentMediaControlBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the DataBindingComponent that DataBindingUtil holds as its default.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentMediaControlBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects a view from any other layout, or one whose tag has changed, and puts the tag it
        // found in the message.
        if (!"layout/fragment_media_control_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMediaControlBinding(bindingComponent, view);
    }
    @NonNull
    public static FragmentMediaControlBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentMediaControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Passing the parent lets the root's layout params apply, and attachToRoot true also adds
        // the view to it.
        return android.databinding.DataBindingUtil.<FragmentMediaControlBinding>inflate(inflater, R.layout.fragment_media_control, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentMediaControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
}
