// Stand-in for the paging list library (com.paging.listview.PagingListView, not served): a ListView with
// a loading row at its foot, shown while the list is marked as having more items and hidden when the
// caller reports the load finished without more.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

public class PagingListView extends ListView {

    private final FrameLayout loadingView;
    private final ProgressBar progressBar;
    private boolean hasMoreItems = false;

    public PagingListView(Context context) {
        this(context, null);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new FrameLayout(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        loadingView.setPadding(pad, pad, pad, pad);
        loadingView.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        progressBar.setVisibility(View.GONE);
        addFooterView(loadingView, null, false);
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        progressBar.setVisibility(hasMoreItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends a load: hasMoreItems says whether another page may follow. newItems is for an adapter of
     * the library's own; callers here fill their own adapter and pass null.
     */
    public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems) {
        setHasMoreItems(hasMoreItems);
    }
}
