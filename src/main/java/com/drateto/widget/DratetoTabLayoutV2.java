package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import com.google.android.material.tabs.TabLayout.Tab;

/**
 * The tab row of the mode switch: every tab carries a check icon, the pressed one on the selected
 * tab and the normal one on the others, drawn at the size set with setTabIconSize.
 */
public class DratetoTabLayoutV2 extends DratetoTabLayout {

    private int iconWidth = -1;
    private int iconHeight = -1;

    public DratetoTabLayoutV2(Context context) {
        super(context);
    }

    public DratetoTabLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoTabLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The size (pixels) the tabs' icons are drawn at. */
    public void setTabIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    /** Puts the pressed icon on tab selected and the normal icon on every other tab. */
    public void setTabCheckIcons(int selected, int normalRes, int pressedRes) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            Drawable icon = getContext().getResources().getDrawable(i == selected ? pressedRes : normalRes, null);
            if (icon != null && iconWidth > 0 && iconHeight > 0) {
                icon.setBounds(0, 0, iconWidth, iconHeight);
            }
            tab.setIcon(icon);
        }
    }
}
