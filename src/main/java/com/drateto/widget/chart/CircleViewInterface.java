package com.drateto.widget.chart;

/** The names and figures behind the slices of a CircleView, by slice index. */
public interface CircleViewInterface {

    String getItemName(int index);

    String getItemCode(int index);
}
