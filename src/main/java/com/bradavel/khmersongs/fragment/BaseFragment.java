/*
 * Base for fragments that each supply a title; every instance is retained across configuration
 * changes once its activity is created.
 */
package com.bradavel.khmersongs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public abstract String getTitle();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}
}
