/*
 * Exposes the request-song layout's views as typed fields: TextInputEditText inputs with ids
 * edt_title, edt_singer_name and edt_description, and a Button with id btn_save, inside a
 * CoordinatorLayout root. The static id table gives the four children slots 1 to 4. mapBindings
 * fills a five-slot array from the inflated tree, and the constructor casts each slot into its
 * field. Nothing is bound to data, so invalidateAll, hasPendingBindings and executeBindings only
 * set, test and clear one pending bit. Callers get instances through the static inflate or bind
 * methods, and bind accepts only a root whose tag names this layout.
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

public class ActivityRequestSongBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are array slots, and each slot must match the index the
     * constructor reads; for example, edt_title maps to 1 and is read from bindings[1].
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.edt_title, 1);
        sViewsWithIds.put(R.id.edt_singer_name, 2);
        sViewsWithIds.put(R.id.edt_description, 3);
        sViewsWithIds.put(R.id.btn_save, 4);
    }
    // views
    @NonNull
    public final android.widget.Button btnSave;
    @NonNull
    public final android.support.design.widget.TextInputEditText edtDescription;
    @NonNull
    public final android.support.design.widget.TextInputEditText edtSingerName;
    @NonNull
    public final android.support.design.widget.TextInputEditText edtTitle;
    /**
     * Slot 0 holds this root, and outside code reaches it through getRoot.
     */
    @NonNull
    private final android.support.design.widget.CoordinatorLayout mboundView0;
    private long mDirtyFlags = -1L;

    public ActivityRequestSongBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.btnSave = (android.widget.Button) bindings[4];
        this.edtDescription = (android.support.design.widget.TextInputEditText) bindings[3];
        this.edtSingerName = (android.support.design.widget.TextInputEditText) bindings[2];
        this.edtTitle = (android.support.design.widget.TextInputEditText) bindings[1];
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        // Once the root's tag is cleared it no longer equals the layout marker, so bind cannot be
        // applied to this view a second time without throwing.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the flags at 0x1 and queues a rebind, so hasPendingBindings is true right after
        // construction.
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
            // The flags are read inside the same lock that executeBindings holds, so this check
            // sees them either before or after a copy-and-clear, never midway.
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
        // The flags are taken into a local and zeroed in one locked step. With no expressions to
        // evaluate, the only effect of a pass is to end the pending state.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityRequestSongBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates detached from any parent and hands the root to bind, so the tag check also
        // guards this path.
        return bind(inflater.inflate(R.layout.activity_request_song, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityRequestSongBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityRequestSongBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Both a null tag and the tag of a different layout land in the RuntimeException, and the
        // message includes the tag actually found.
        if (!"layout/activity_request_song_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityRequestSongBinding(bindingComponent, view);
    }
    @NonNull
    public static ActivityRequestSongBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityRequestSongBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityRequestSongBinding>inflate(inflater, com.bradavel.khmersongs.R.layout.activity_request_song, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityRequestSongBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
}
