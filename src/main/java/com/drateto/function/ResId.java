/*
 * Constants that copy view ids from R.id under the same names, so code can refer to those ids
 * through this class; each field holds exactly its R.id value.
 */
package com.drateto.function;

/** R.id under another name. */
public final class ResId {
    public static final int left = R.id.left;
    public static final int text = R.id.text;
    public static final int root_tab = R.id.root_tab;
    public static final int tips_left = R.id.tips_left;
    public static final int tips_text = R.id.tips_text;
    public static final int tv_Center_layout = R.id.tv_Center_layout;
    public static final int tv_Left_layout = R.id.tv_Left_layout;
    public static final int tv_Right_layout = R.id.tv_Right_layout;

    public static final int content01 = R.id.content01;
    /**
     * The private constructor keeps the class from being instantiated; only its static fields are
     * used.
     */
    private ResId() {
    }
}
