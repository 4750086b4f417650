package c.c.f;

import com.dralavia.R;

/** Layout ids under the name the web account page uses (R's fields). */
public final class LayoutRes {
    public static final int show_html_page = R.layout.show_html_page;
    public static final int trade_actionbar_normal = R.layout.trade_actionbar_normal;

    private LayoutRes() {
    }
}
