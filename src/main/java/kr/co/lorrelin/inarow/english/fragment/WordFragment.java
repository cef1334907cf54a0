/*
 * Shows the Word cards of the "words" argument in a ListView with no dividers, built in code.
 * onActivityCreated adds an empty footer that cannot be selected, with the height given by
 * "footerSize" when that is positive, so the last card can scroll to the top. A scroll listener
 * marks the first visible card as the adapter's main position and redraws. onCalled fires only if
 * setListener was called before onActivityCreated; by then the list, footer and adapter exist for
 * getListView and getFooterView.
 */
package kr.co.lorrelin.inarow.english.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.lorrelin.inarow.english.adapter.WordAdapter;
import kr.co.lorrelin.inarow.english.data.Word;

/**
 * The word cards of the "words" argument; the card at the top of the list is the focused one, and
 * the footer lets the last card scroll up to it.
 */
public class WordFragment extends Fragment {

    public interface OnCalledListener {
        void onCalled();
    }

    /**
     * Made in onCreateView; null before that.
     */
    private ListView listView;
    private View footerView;
    private WordAdapter adapter;
    private OnCalledListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setDivider(null);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        ArrayList<Word> words = arguments.getParcelableArrayList("words");

        footerView = new View(getContext());
        int footerSize = arguments.getInt("footerSize", 0);
        // With footerSize missing or 0 the footer keeps its default layout params.
        if (footerSize > 0) {
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerSize));
        }
        // Passing false keeps the footer from being selected or clicked.
        listView.addFooterView(footerView, null, false);

        adapter = new WordAdapter(getContext(), words);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 0, so the first card counts as main before any scroll.
            private int mainPosition = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bound excludes the footer: with 5 words the footer's position 5 never
                // becomes main. Comparing with the last value avoids a redraw on every scroll
                // frame.
                if (firstVisibleItem != mainPosition && firstVisibleItem < adapter.getCount()) {
                    mainPosition = firstVisibleItem;
                    adapter.setMainPosition(firstVisibleItem);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        if (listener != null) {
            listener.onCalled();
        }
    }

    public void setListener(OnCalledListener listener) {
        this.listener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    public View getFooterView() {
        return footerView;
    }
}
