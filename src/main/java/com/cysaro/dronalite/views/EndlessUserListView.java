/*
 * Watches its own scrolling and calls the load-more listener once when the last row comes into
 * view. It shows the footer and sets loading so that further scrolling does not call again.
 * appendRows adds the new rows, removes the footer and clears loading, which lets the next scroll
 * to the end trigger another load.
 */
package com.cysaro.dronalite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cysaro.dronalite.vo.UserListRow;

import java.util.List;

import app.adapters.UserListAdapter;

/**
 * User list that asks its listener for more rows when scrolled to the end, showing a footer while
 * they load.
 */
public class EndlessUserListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public View footer;
    /**
     * Set when a load is requested and cleared only by appendRows, so exactly one onLoadMore call
     * is outstanding at a time.
     */
    public boolean loading;
    public OnLoadMoreListener loadMoreListener;
    public UserListAdapter rowAdapter;
    public Context context;

    public EndlessUserListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public EndlessUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public EndlessUserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void showFooter(int layoutId) {
        footer = LayoutInflater.from(getContext()).inflate(layoutId, null);
        addFooterView(footer);
    }

    /**
     * Any footer already added is removed after the new adapter is set.
     */
    public void setRowAdapter(UserListAdapter adapter) {
        rowAdapter = adapter;
        setAdapter(adapter);
        if (footer != null) {
            removeFooterView(footer);
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener listener, Context context) {
        this.loadMoreListener = listener;
        this.context = context;
    }

    public void appendRows(List<UserListRow> rows) {
        if (footer != null) {
            removeFooterView(footer);
        }
        if (rowAdapter != null) {
            // Skips addAll when the caller passes the adapter's own list, since adding a list to
            // itself would duplicate every row.
            if (rowAdapter.rows != rows) {
                rowAdapter.rows.addAll(rows);
            }
            rowAdapter.notifyDataSetChanged();
        }
        // Cleared even for an empty batch, so scrolling to the end can ask again.
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list never triggers a load.
        if (getAdapter() == null || loadMoreListener == null || loading || totalItemCount == 0) {
            return;
        }
        // Fires when the last visible position reaches the end. For example, with first 15,
        // visible 5 and total 20, 15 + 5 >= 20 triggers a load.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            // Adds the footer only if no footer view is present, so repeated loads do not stack
            // footers.
            if (footer != null && getFooterViewsCount() == 0) {
                addFooterView(footer);
            }
            loadMoreListener.onLoadMore();
        }
    }
}
