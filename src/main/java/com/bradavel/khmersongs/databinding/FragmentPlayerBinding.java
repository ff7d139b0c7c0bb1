/*
 * Gives typed access to the player screen's views in fragment_player: the video view, the loading
 * spinner, the thumbnail and the container. mapBindings finds them in one pass and puts each into
 * the slot that sViewsWithIds names. The constructor casts the slots into fields, moves the root's
 * tag over to this binding and requests a rebind. Static factories either inflate the layout or
 * wrap a view that is already inflated, and they check its layout tag first. A rebind changes no
 * views; it only resets the dirty flags.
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
 * Binding for fragment_player: references to the video view, the loading spinner, the thumbnail
 * and the container the video controller is added to, with no bound data.
 */
public class FragmentPlayerBinding extends ViewDataBinding {
    /**
     * Null, as no included layouts are mapped.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers in the bindings array; slot 0 is the RelativeLayout root, so ids start at 1.
        sViewsWithIds.put(R.id.video_view, 1);
        sViewsWithIds.put(R.id.loading, 2);
        sViewsWithIds.put(R.id.video_thumbnail, 3);
        sViewsWithIds.put(R.id.player_container, 4);
    }
    // views
    @NonNull
    public final android.widget.ProgressBar loading;
    /**
     * Slot 0, the root layout of the screen.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.FrameLayout playerContainer;
    @NonNull
    public final android.widget.ImageView videoThumbnail;
    @NonNull
    public final com.bradavel.khmersongs.widget.AspectRatioVideoView videoView;
    /**
     * All bits set until invalidateAll in the constructor sets it to 1.
     */
    private long mDirtyFlags = -1L;

    public FragmentPlayerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots, the root plus four ids; the size must be at least the highest slot plus one,
        // or mapBindings cannot place a view.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // A wrong view type at a slot fails here with ClassCastException; for example video_view
        // at 1 must be an AspectRatioVideoView.
        this.loading = (android.widget.ProgressBar) bindings[2];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.playerContainer = (android.widget.FrameLayout) bindings[4];
        this.videoThumbnail = (android.widget.ImageView) bindings[3];
        this.videoView = (com.bradavel.khmersongs.widget.AspectRatioVideoView) bindings[1];
        // The root's layout tag is cleared so that setRootTag can attach this binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Marks a rebind as pending under the lock, then schedules it for a later frame.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports true from construction until executeBindings clears the flags.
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
        // The flags are copied and reset under the lock that invalidateAll uses.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view is inflated without a parent and then passed to bind for the tag check.
        return bind(inflater.inflate(R.layout.fragment_player, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPlayerBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view carrying any other tag, including none, throws a RuntimeException that names the
        // tag it found.
        if (!"layout/fragment_player_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentPlayerBinding(bindingComponent, view);
    }
    @NonNull
    public static FragmentPlayerBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates against the given parent and returns the binding for this
        // layout.
        return android.databinding.DataBindingUtil.<FragmentPlayerBinding>inflate(inflater, com.bradavel.khmersongs.R.layout.fragment_player, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to DataBindingUtil's default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
}
