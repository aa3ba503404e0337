// Stand-in for BaseRecyclerViewAdapterHelper's 2.x adapter (com.chad.library.adapter.base), which
// no registry here serves: one row layout per item, an optional footer after the rows, item clicks
// and child-view clicks.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Binds a list to RecyclerView rows: convert fills each row's holder, a set footer takes the
 * position after the data, and clicks reach the listeners.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int FOOTER_VIEW = 1;
    private final int layoutResId;
    private final List<T> mData;
    private View footerView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    protected Context mContext;

    /** Keeps the given list itself, so a caller that refills it only needs to notify. */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list fails later at mData.size(); the library's 2.x adapter puts an empty list in
        // its place.
        this.mData = data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** For the child views that convert registers with BaseViewHolder.addOnClickListener. */
    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /** Adds a footer shown after the rows; returns its position. */
    public int addFooterView(View footer) {
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A second call replaces the footer; the library stacks footers in one layout and returns
        // the index there.
        footerView = footer;
        notifyDataSetChanged();
        return mData.size();
    }

    @Override
    public int getItemCount() {
        return mData.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == mData.size() ? FOOTER_VIEW : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = viewType == FOOTER_VIEW ? footerView
                : LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        if (position == mData.size()) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        convert(holder, mData.get(position));
    }

    void onChildClick(View view, int position) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        boolean onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
