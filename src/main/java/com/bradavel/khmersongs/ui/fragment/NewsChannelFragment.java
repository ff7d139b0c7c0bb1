/*
 * Supplies a tab page titled Video Channel that inflates the news channel layout and, on attach,
 * takes the host context as its OnFragmentListener.
 */
package com.bradavel.khmersongs.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.fragment.BaseFragment;

public class NewsChannelFragment extends BaseFragment {
    /**
     * Returned unchanged by getTitle as the tab label.
     */
    private String tabTitle = "Video Channel";
    private OnFragmentListener mFragmentListener;


    @Override
    public String getTitle() {
        return tabTitle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement OnFragmentListener has the cast exception printed and
        // leaves mFragmentListener null.
        try{
            mFragmentListener = (OnFragmentListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
