// Stand-in for BaseRecyclerViewAdapterHelper's adapter (com.chad.library.adapter.base), whose
// 2.x form with these short member names no registry here serves: one row layout per item, an
// optional footer after the rows, item clicks and child-view clicks.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int FOOTER_VIEW = 1;
    private final int layoutResId;
    private final List<T> mData;
    private View footerView;
    private c onItemClickListener;
    private a_2 onItemChildClickListener;
    protected Context mContext;

    /** Keeps the given list itself, so a caller that refills it only needs to notify. */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data;
    }

    protected abstract void convert(K helper, T item);

    /** Sets the item click listener. */
    public void a(c listener) {
        onItemClickListener = listener;
    }

    /** Sets the listener for the child views that convert registers with BaseViewHolder.b. */
    public void a(a_2 listener) {
        onItemChildClickListener = listener;
    }

    /** Adds a footer shown after the rows; returns its position. */
    public int d(View footer) {
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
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
                    onItemClickListener.a(BaseQuickAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        convert(holder, mData.get(position));
    }

    void onChildClick(View view, int position) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.a(this, view, position);
        }
    }

    /** Item click listener. */
    public interface c {
        void a(BaseQuickAdapter adapter, View view, int position);
    }

    /** Child-view click listener. */
    public interface a_2 {
        boolean a(BaseQuickAdapter adapter, View view, int position);
    }
}
