// Stand-in for BaseRecyclerViewAdapterHelper's view holder (com.chad.library.adapter.base), under
// the short member names the pay library's adapters call.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    /** Sets a text. */
    public BaseViewHolder a(int viewId, CharSequence text) {
        ((TextView) e(viewId)).setText(text);
        return this;
    }

    /** Shows the view, or hides it (GONE). */
    public BaseViewHolder a(int viewId, boolean visible) {
        e(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Reports clicks on the view to the adapter's child-click listener. */
    public BaseViewHolder b(int viewId) {
        e(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onChildClick(v, getLayoutPosition());
            }
        });
        return this;
    }

    /** Sets an image resource. */
    public BaseViewHolder d(int viewId, int imageResId) {
        ((ImageView) e(viewId)).setImageResource(imageResId);
        return this;
    }

    /** Sets a text colour. */
    public BaseViewHolder e(int viewId, int color) {
        ((TextView) e(viewId)).setTextColor(color);
        return this;
    }

    /** Finds a view of the row. */
    @SuppressWarnings("unchecked")
    public <V extends View> V e(int viewId) {
        return (V) itemView.findViewById(viewId);
    }
}
