package com.core.ui.theme;

import com.drateto.function.R;

/** Theme colour keys of the stock detail's quote page (colour resources, read through ColorUtil). */
public final class ThemeValues {

    private ThemeValues() {
    }

    public static final class Colors {

        private Colors() {
        }

        /** The background of the alert text in the quote page's drawer. */
        public static final int CONTENT_BACKGROUND = R.color.detail_content_background;
    }
}
