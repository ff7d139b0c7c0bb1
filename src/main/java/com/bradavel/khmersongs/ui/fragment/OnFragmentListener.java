/*
 * Callback through which a host receives a selected position.
 */
package com.bradavel.khmersongs.ui.fragment;

public interface OnFragmentListener {
    void onPositionSelected(int position);
}
