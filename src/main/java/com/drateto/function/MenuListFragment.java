/*
 * Sets up a list-style menu page on top of FutureOptionFrame by answering its hooks. It supplies a
 * custom action bar with a Back button and a centered title, and shows the search area while
 * hiding the arrow. Rows come from item_menu_common_v4 at full width and content height, with the
 * theme menu text colour on a light-gray background.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.skin.theme.color.ThemeColors;

public class MenuListFragment extends FutureOptionFrame {

    @Override
    protected void inflateHeader(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

        DratetoActionBarButton btn = (DratetoActionBarButton) view.findViewById(IdRes.actionbar_left);
        // The content description gives accessibility services a label for the Back button.
        btn.setContentDescription("返回");

        // Falls back to an empty label when the BACK text is missing.
        btn.setText(textProperties.getProperty("BACK", ""));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only pops the fragment back stack, with no save or confirm step.
                getFragmentManager().popBackStack();
            }
        });

        // The inflated layout must provide a DratetoTextView here, since the next two lines cast to
        // it.
        titleView = view.findViewById(IdRes.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(ViewUtil.getTextSize(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(view);
    }

    @Override
    protected int getSearchVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected int getArrowVisibility() {
        return View.GONE;
    }

    @Override
    protected void styleItemView(View view, int position) {

    }

    @Override
    protected int getItemTextColor() {
        return ColorUtil.getColor(ThemeColors.menuTextColor);
    }

    @Override
    protected int getItemBackgroundColor(int position) {
        // Every position gets the same colour, since the position is ignored.
        return Color.LTGRAY;
    }

    @Override
    protected int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v4;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

}
