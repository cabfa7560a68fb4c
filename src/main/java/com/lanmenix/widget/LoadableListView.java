package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import app.callback.LoadMoreListener;

/**
 * A list that asks its LoadMoreListener for the next page when it is scrolled to its last row,
 * showing a footer while the page loads, and an error text when it fails.
 */
public class LoadableListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView footer;
    private LoadMoreListener listener;
    private boolean loading;

    public LoadableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setText(R.string.loading);
        footer.setVisibility(GONE);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadingListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /** Hides the footer; the next scroll to the end asks for another page. */
    public void finishLoading() {
        loading = false;
        footer.setVisibility(GONE);
    }

    public void showLoadError(String message) {
        loading = false;
        footer.setText(message);
        footer.setVisibility(VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && totalItemCount > visibleItemCount && !loading && listener != null) {
            loading = true;
            footer.setText(R.string.loading);
            footer.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }
}
