/*
 * Holds typed references to the views of the activity_local_track layout: a ListView, a TextView,
 * a ProgressBar and a CardView, all inside a LinearLayout root. The constructor lets mapBindings
 * place each view in a five-slot array by the numbers in sViewsWithIds, with the root in slot 0,
 * and copies the slots into final fields. With no variables in the layout, the dirty flags serve
 * only to mark a rebind pass as pending and to clear that mark once the pass runs. Static inflate
 * and bind overloads build instances, and bind refuses roots tagged for another layout.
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

public class ActivityLocalTrackBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Numbers run from 1 to 4, and the 5 given to mapBindings is that highest number plus one for
     * the root in slot 0.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.local_song_list, 1);
        sViewsWithIds.put(R.id.emptysong_item, 2);
        sViewsWithIds.put(R.id.progressbar, 3);
        sViewsWithIds.put(R.id.controller_container, 4);
    }
    // views
    @NonNull
    public final android.support.v7.widget.CardView controllerContainer;
    @NonNull
    public final android.widget.TextView emptysongItem;
    @NonNull
    public final android.widget.ListView localSongList;
    /**
     * The root view from slot 0 is kept private, so outside code reaches it through getRoot.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.ProgressBar progressbar;
    /**
     * All bits are set at first, and invalidateAll in the constructor replaces this with 0x1; both
     * values count as pending.
     */
    private long mDirtyFlags = -1L;

    public ActivityLocalTrackBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.controllerContainer = (android.support.v7.widget.CardView) bindings[4];
        this.emptysongItem = (android.widget.TextView) bindings[2];
        this.localSongList = (android.widget.ListView) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Removing the root's tag means the layout marker that bind compared is gone, so a second
        // bind on this view throws.
        this.mboundView0.setTag(null);
        this.progressbar = (android.widget.ProgressBar) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, so this reads true from construction until executeBindings
            // has zeroed the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every id is answered with true and the object is dropped; this class has no field to
        // store a variable in.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityLocalTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The null parent and false attach flag inflate the view detached, with no parent layout
        // params, before bind checks its tag.
        return bind(inflater.inflate(R.layout.activity_local_track, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityLocalTrackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLocalTrackBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A tag that is null or belongs to another layout fails here, and calling equals on the
        // literal keeps a null tag from causing a NullPointerException.
        if (!"layout/activity_local_track_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLocalTrackBinding(bindingComponent, view);
    }
    @NonNull
    public static ActivityLocalTrackBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLocalTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityLocalTrackBinding>inflate(inflater, com.bradavel.khmersongs.R.layout.activity_local_track, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityLocalTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
}
