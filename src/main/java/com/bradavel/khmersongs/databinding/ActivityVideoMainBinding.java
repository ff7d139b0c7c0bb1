/*
 * Declares typed view fields for the activity_video_main layout and the static entry points that
 * produce bindings for it. It is abstract and does no view lookup itself. The constructor takes
 * six views that have already been found (drawer layout, navigation view, tab strip, toolbar, view
 * pager and controller card) and stores them in final fields. The inflate overloads go through
 * DataBindingUtil.inflate, and bind goes through ViewDataBinding.bind with the layout id, so the
 * library picks the concrete binding to return.
 */
package com.bradavel.khmersongs.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ActivityVideoMainBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.support.v7.widget.CardView controllerContainer;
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
     * localFieldCount goes to the superclass, which sizes its observed-field tracking from it. The
     * views are stored exactly as given, without casting or lookup.
     */
    protected ActivityVideoMainBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount
        , android.support.v7.widget.CardView controllerContainer
        , android.support.v4.widget.DrawerLayout drawerLayout
        , android.support.design.widget.NavigationView navView
        , com.bradavel.khmersongs.widget.MyTabLayout tab
        , android.support.v7.widget.Toolbar toolbar
        , android.support.v4.view.ViewPager viewPager
    ) {
        super(bindingComponent, root, localFieldCount);
        this.controllerContainer = controllerContainer;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
        this.tab = tab;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }
    @NonNull
    public static ActivityVideoMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Uses a null parent and no attach, so the returned root stands alone, and the cast
        // narrows the result of the generic inflate.
        return (ActivityVideoMainBinding)android.databinding.DataBindingUtil.<ActivityVideoMainBinding>inflate(inflater, com.bradavel.khmersongs.R.layout.activity_video_main, null, false, bindingComponent);
    }
    @NonNull
    public static ActivityVideoMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityVideoMainBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Passes the layout id rather than testing a tag here, leaving the library to match the
        // view to the layout and build the concrete binding; the cast narrows the returned
        // ViewDataBinding.
        return (ActivityVideoMainBinding)bind(bindingComponent, view, com.bradavel.khmersongs.R.layout.activity_video_main);
    }
    @NonNull
    public static ActivityVideoMainBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityVideoMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityVideoMainBinding>inflate(inflater, com.bradavel.khmersongs.R.layout.activity_video_main, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityVideoMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component, so a component set through
        // DataBindingUtil.setDefaultComponent reaches every overload that omits one.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
}
