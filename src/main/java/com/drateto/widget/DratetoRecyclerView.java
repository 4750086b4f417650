package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's RecyclerView with a row click listener: the rows' view holders hand their clicks to
 * getOnItemClickListener().onItemClick(row, position).
 */
public class DratetoRecyclerView extends RecyclerView {

    /** A tapped row and its adapter position. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public DratetoRecyclerView(Context context) {
        super(context);
    }

    public DratetoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** The listener set; without one a click goes nowhere (a listener that ignores it). */
    public OnItemClickListener getOnItemClickListener() {
        if (onItemClickListener == null) {
            return new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // no page listens to the rows yet
                }
            };
        }
        return onItemClickListener;
    }
}
