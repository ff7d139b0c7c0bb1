/*
 * Gives an activity typed, final references to the six views of the
 * activity_local_music_view_pager layout, with a DrawerLayout as the root. A static table gives
 * each view id a slot number. The constructor has mapBindings walk the inflated tree and fill a
 * six-slot array by those numbers, then casts each slot into its field. The layout binds no
 * variables, so the dirty-flag methods only record whether a rebind pass is still pending. Each
 * inflate overload ends either in bind, which rejects a root whose tag names another layout, or in
 * DataBindingUtil.inflate.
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

public class ActivityLocalMusicViewPagerBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots start at 1 because slot 0 holds the root, and the count 6 passed to mapBindings must
     * stay one above the highest slot listed here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tab, 2);
        sViewsWithIds.put(R.id.viewPager, 3);
        sViewsWithIds.put(R.id.controller_container, 4);
        sViewsWithIds.put(R.id.nav_view, 5);
    }
    // views
    @NonNull
    public final android.support.v7.widget.CardView controllerContainer;
    /**
     * Read from slot 0, the root of the layout, so it needs no entry in sViewsWithIds.
     */
    @NonNull
    public final android.support.v4.widget.DrawerLayout drawerLayout;
    @NonNull
    public final android.support.design.widget.NavigationView navView;
    @NonNull
    public final com.bradavel.khmersongs.widget.MyTabLayout tab;
    @NonNull
    public final android.support.v7.widget.Toolbar toolbar;
    @NonNull
    public final android.support.v4.view.ViewPager viewPager;
    /**
     * Starts with every bit set, so hasPendingBindings is true from the moment the object exists,
     * before invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ActivityLocalMusicViewPagerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.controllerContainer = (android.support.v7.widget.CardView) bindings[4];
        this.drawerLayout = (android.support.v4.widget.DrawerLayout) bindings[0];
        // Clears the root's plain tag, the layout marker that bind tested, so calling bind again
        // on this same root fails that test and throws.
        this.drawerLayout.setTag(null);
        this.navView = (android.support.design.widget.NavigationView) bindings[5];
        this.tab = (com.bradavel.khmersongs.widget.MyTabLayout) bindings[2];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.viewPager = (android.support.v4.view.ViewPager) bindings[3];
        setRootTag(root);
        // Sets the pending bit and asks the library to schedule executeBindings.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and keeps no reference to the passed object.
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
            // Copying and zeroing under the same lock means one pass consumes the flags once.
            // After construction they are 1, this pass reads 1 and leaves 0, so hasPendingBindings
            // turns false until invalidateAll sets the bit again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityLocalMusicViewPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_local_music_view_pager, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityLocalMusicViewPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLocalMusicViewPagerBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The literal is the receiver of equals, so a view with a null tag fails the check with
        // the RuntimeException rather than a NullPointerException.
        if (!"layout/activity_local_music_view_pager_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLocalMusicViewPagerBinding(bindingComponent, view);
    }
    @NonNull
    public static ActivityLocalMusicViewPagerBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLocalMusicViewPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityLocalMusicViewPagerBinding>inflate(inflater, com.bradavel.khmersongs.R.layout.activity_local_music_view_pager, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityLocalMusicViewPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
}
