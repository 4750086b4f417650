package com.drateto.variable.utility;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Screen measures and size conversions for building views in code, all in pixels.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Density-independent pixels to pixels (dpToPx) under the name the finance analysis page uses. */
    public static float getDimensionPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** A text fitted like setAutoText, keeping the view's colour (setText without a colour). */
    public static void setPlainText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    /** dpToPx under the name the stop-order page (v4) uses. */
    public static int toDp(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** Same as dpToPx. */
    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** A layout size given in dp, in pixels for this screen. */
    public static int getScaledSize(Context context, float size) {
        return dpToPx(context, size);
    }

    /** A text size given in sp, in pixels for this screen and the user's font scale. */
    public static int getTextSize(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    /** Same as getTextSize. */
    public static int scaleTextSize(Context context, float sp) {
        return getTextSize(context, sp);
    }

    /**
     * Shows text in the given colour at textSize pixels, shrinking the size step by step until the
     * text fits in maxWidth pixels (less the view's padding). A null text shows as empty.
     */
    public static void setAutoText(TextView view, String text, int maxWidth, float textSize, int color) {
        String value = text == null ? "" : text;
        float size = textSize;
        int available = maxWidth - view.getPaddingLeft() - view.getPaddingRight();
        if (available > 0 && value.length() > 0) {
            Paint paint = new Paint(view.getPaint());
            paint.setTextSize(size);
            while (size > 1f && paint.measureText(value) > available) {
                size -= 1f;
                paint.setTextSize(size);
            }
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setTextColor(color);
        view.setText(value);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setAutoText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize, view.getCurrentTextColor());
    }

    /** The size, from textSize, at which text fits room on one line in the view's paint: scaled down in proportion when wider, else textSize. */
    public static float fitTextSize(TextView view, CharSequence text, float textSize, float room) {
        Paint paint = new Paint(view.getPaint());
        paint.setTextSize(textSize);
        float wide = paint.measureText(text, 0, text.length());
        return room > 0 && wide > room ? textSize * room / wide : textSize;
    }

    /** Same as dpToPx. */
    public static int dpToPixel(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Same as dpToPx. */
    public static int toPixelSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Same as dpToPx. */
    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void fitText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setAutoSizeText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Same as setAutoText with a colour. */
    public static void setAutoTextWithColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour. */
    public static void setTextFit(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour. */
    public static void setTextStyle(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setFittedText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setTextWithWidth(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setTextFitWidth(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Same as setAutoText with a colour. */
    public static void setAutoSizeColorText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour. */
    public static void setAutoSizeText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as dpToPx. */
    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Same as dpToPx. */
    public static int scaledSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Same as dpToPx: a size read from the dimension tables as a number of dp. */
    public static int getDimensionSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Same as getTextSize. */
    public static int getScaledTextSize(Context context, float sp) {
        return getTextSize(context, sp);
    }

    /** A text size in sp, in pixels; with scaled false the user's font scale is left out. */
    public static int getTextSize(Context context, float sp, boolean scaled) {
        return scaled ? getTextSize(context, sp) : dpToPx(context, sp);
    }

    /** Same as getScreenWidth. */
    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    /** The width a list row's text may take: the screen width. */
    public static int getItemWidth(Context context) {
        return getScreenWidth(context);
    }

    /** The width in pixels of text drawn at textSize pixels. */
    public static int measureTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return Math.round(paint.measureText(text == null ? "" : text));
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setTextFit(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setupTextView(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setupInfoItem(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setFitText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setTextWithStyle(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setTextAndWidth(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /**
     * Shows text at textSize pixels, wrapping over lines within maxWidth pixels instead of
     * shrinking.
     */
    public static void setWrappedText(TextView view, String text, int maxWidth, float textSize) {
        view.setMaxWidth(maxWidth);
        view.setSingleLine(false);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setText(text == null ? "" : text);
    }

    /** Same as setAutoText with a colour. */
    public static void setFitTextWithColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour. */
    public static void setTextFitWithColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour. */
    public static void setStyledText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Shows text in color at textSize pixels. */
    public static void setStyledText(TextView view, String text, int color, int textSize) {
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /** Same as setAutoText with a colour (the news pages' counters). */
    public static void setAutoTextColor(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour (the subscription pages). */
    public static void setFittedColorText(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** The theme's text colour. */
    public static int getTextColor(Context context) {
        return ColorUtil.getColor(com.drateto.skin.theme.color.ThemeColors.textColor);
    }

    /** Same as dpToPx. */
    public static int scaleSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** A size in dp as pixels for this screen (not rounded). */
    public static float getDimension(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    /** Same as setAutoText with a colour. */
    public static void setAutoFitText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour. */
    public static void fitTextWithColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText without a colour. */
    public static void setTextInWidth(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** dp in pixels for this screen, as a float (text sizes, layout sizes). */
    public static float toPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    /** Same as toPixel. */
    public static float getPixels(Context context, float dp) {
        return toPixel(context, dp);
    }

    /** Same as dpToPx. */
    public static int dipToPixel(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Same as dpToPx. */
    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** The screen width against the 360 dp reference width the layouts were drawn for. */
    public static float getScreenRatio(Context context) {
        DisplayMetrics dm = metrics(context);
        return dm.widthPixels / (360f * dm.density);
    }

    /** Height of the status bar in pixels (the platform's dimension, 24 dp when it has none). */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(context, 24);
    }

    /** Height of the navigation bar in pixels; orientation 2 (landscape) reads the landscape size. */
    public static int getNavigationBarHeight(Context context, int orientation) {
        String name = orientation == 2 ? "navigation_bar_height_landscape" : "navigation_bar_height";
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Height of an action bar in pixels (the theme's actionBarSize, 48 dp when unset). */
    public static int getBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, metrics(context));
        }
        return dpToPx(context, 48);
    }

    /** Height of the screen area an app draws in (screen less status bar), in pixels. */
    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context) - getStatusBarHeight(context);
    }

    /** setAutoText in the given colour. */
    public static void setFitText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in the given colour. */
    public static void setFitTextColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in the given colour. */
    public static void fitTextColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /**
     * Shows text in the given colour at textSize pixels, shrinking the size step by step until a line
     * (the font's ascent to descent) fits in maxHeight pixels less the view's vertical padding.
     */
    public static void setScaledText(TextView view, String text, int maxHeight, float textSize, int color) {
        float size = textSize;
        int available = maxHeight - view.getPaddingTop() - view.getPaddingBottom();
        Paint paint = new Paint(view.getPaint());
        paint.setTextSize(size);
        while (available > 0 && size > 1f && paint.descent() - paint.ascent() > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        setAutoText(view, text, 0, size, color);
    }

    /** setAutoText in the given colour. */
    public static void setAutoSizeTextColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in the given colour. */
    public static void setAutoSizeColoredText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in the given colour. */
    public static void setAutoFitTextColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in whole pixels (the pledge page's detail lines). */
    public static void fitTextSize(TextView view, String text, int maxWidth, int textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setAutoText in the given colour (the finance tables' header cell). */
    public static void setTableCell(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in the given colour (the management table's header cell). */
    public static void setCellText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText keeping the view's current text colour. */
    public static void setAutoFitText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** A text size scaled to the screen; same as scaleTextSize. */
    public static int scaledTextSize(Context context, float sp) {
        return scaleTextSize(context, sp);
    }

    /** setAutoText in the given colour. */
    public static void fitText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in the given colour. */
    public static void setFitTextWide(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in the given colour. */
    public static void fitTextInWidth(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setAutoText in the given colour. */
    public static void setFittedText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText without a colour. */
    public static void setScaledText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Same as setAutoText with a colour. */
    public static void setScaledTextWithColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText without a colour. */
    public static void setTextAndSize(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Same as setAutoText with a colour. */
    public static void setTextLayout(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText without a colour. */
    public static void setEditTextLayout(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** A size in dp scaled to the screen, in pixels; same as getScaledSize. */
    public static int toScaledSize(Context context, float size) {
        return getScaledSize(context, size);
    }

    /** An input field's text, fitted like setAutoText, in color. */
    public static void setEditTextStyle(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** A label's text fitted like setAutoText, keeping its colour. */
    public static void applyLabelStyle(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Same as setAutoText without a colour. */
    public static void setText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Same as setAutoText with a colour. */
    public static void setColoredText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour. */
    public static void setTextWithColor(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText with a colour. */
    public static void setText(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText without a colour. */
    public static void setTextWithSize(TextView view, String text, int maxWidth, int textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Same as setAutoText with a colour. */
    public static void setTextWithSizeAndColor(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** dp in pixels of the context's screen; same as dpToPx. */
    public static int dpToPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** Height of the screen in pixels; same as getScreenHeight. */
    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /** A button's text fitted to a width, with its colour; same as setAutoText. */
    public static void setButtonText(TextView button, String text, int maxWidth, float textSize, int color) {
        setAutoText(button, text, maxWidth, textSize, color);
    }

    /** dp scaled to pixels of the screen (the notebook's sizes). */
    public static float scale(android.content.Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A text view built in code: text at size dp (sp with scaled true, following the user's font
     * scale), at most maxLines lines, in color, bold or not, width pixels wide (-999: as wide as
     * its text) and placed by gravity.
     */
    public static TextView createTextView(Context context, String text, int size, boolean scaled, int maxLines,
                                          int color, boolean bold, int width, int gravity) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled ? getTextSize(context, size) : dpToPx(context, size));
        view.setSingleLine(maxLines == 1);
        if (maxLines > 0) {
            view.setMaxLines(maxLines);
        }
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        }
        if (width != -999) {
            view.setWidth(width);
        }
        view.setGravity(gravity);
        view.setText(text == null ? "" : text);
        return view;
    }

    /** createTextView on one line. */
    public static TextView createTextView(Context context, String text, int size, boolean scaled, int color,
                                          boolean bold, int width, int gravity) {
        return createTextView(context, text, size, scaled, 1, color, bold, width, gravity);
    }

    /** Same as setAutoText with a colour. */
    public static void setLabel(TextView view, String text, int maxWidth, float textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText without a colour. */
    public static void setColumnText(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Shows text in color at textSize pixels, shrunk to fit maxWidth pixels (setAutoText). */
    public static void setTextAutoFit(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setTextAutoFit keeping the view's current text colour (textSize in pixels). */
    public static void setTextAutoFit(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** setTextWithStyle in color. */
    public static void setTextWithStyle(TextView view, String text, int maxWidth, int textSize, int color) {
        setupTextEntry(view, text, maxWidth, textSize, color);
    }

    /**
     * The size (pixels) text takes in view when shrunk from textSize pixels until it fits
     * maxWidth pixels (no less than 4); color is the colour it will be shown in.
     */
    public static float calcTextSize(TextView view, String text, int maxWidth, int textSize, int color) {
        float size = textSize;
        android.graphics.Paint paint = new android.graphics.Paint(view == null ? new android.graphics.Paint() : view.getPaint());
        paint.setTextSize(size);
        while (size > 4 && maxWidth > 0 && text != null && paint.measureText(text) > maxWidth) {
            size -= 1;
            paint.setTextSize(size);
        }
        return size;
    }

    /** Shows text in color at textSize pixels (e.g. a size calcTextSize found), shrunk further if it does not fit maxWidth. */
    public static void applyTextSize(TextView view, String text, int maxWidth, float textSize, int color) {
        setupTextEntry(view, text, maxWidth, textSize, color);
    }

    /** A price shrunk to fit maxWidth pixels, keeping the colour the caller set for its change. */
    public static void setPriceTextAutoFit(TextView view, String price, int maxWidth, int textSize) {
        setAutoText(view, price, maxWidth, textSize);
    }

    /** Sets text and colour on view, its size (pixels) shrunk until the text fits width. */
    public static void setupTextEntry(android.widget.TextView view, String text, int width, float textSize, int color) {
        view.setTextColor(color);
        view.setText(text);
        float size = textSize;
        android.graphics.Paint paint = new android.graphics.Paint(view.getPaint());
        int available = width - view.getPaddingLeft() - view.getPaddingRight();
        paint.setTextSize(size);
        while (size > 4 && available > 0 && text != null && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** The text size (pixels, from size sp down) at which text fits in width pixels in view. */
    public static float getFitTextSize(TextView view, String text, int width, float size) {
        Paint paint = new Paint(view.getPaint());
        float px = getTextSize(view.getContext(), size);
        String value = text == null ? "" : text;
        paint.setTextSize(px);
        while (px > 1f && width > 0 && paint.measureText(value) > width) {
            px -= 1f;
            paint.setTextSize(px);
        }
        return px;
    }

    /** A label: text at size sp in color, width pixels wide (-999: as wide as its text), placed by gravity. */
    public static TextView createLabel(Context context, String text, int size, int color, int width, int gravity) {
        return createTextView(context, text, size, true, 0, color, false, width, gravity);
    }

    /** Sets text on view with its size (pixels) shrunk until the text fits width. */
    public static void autoSizeText(android.widget.TextView view, String text, int width, float textSize) {
        setupTextEntry(view, text, width, textSize, view.getCurrentTextColor());
    }

    /** setupTextEntry for a button's label. */
    public static void autoSizeButtonText(android.widget.Button button, String text, int width, float textSize, int color) {
        setupTextEntry(button, text, width, textSize, color);
    }

    /** setAutoText under the name the company-data pages use (width and size in pixels). */
    public static void setTextWithAutoSize(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** A table header's text: setAutoText. */
    public static void setHeaderText(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** Same as setAutoText. */
    public static void setTextWithinWidth(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setCellText keeping the view's current text colour. */
    public static void setCellText(TextView view, String text, int maxWidth, int textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** dp as pixels (a float), under the name the odd-lot page uses. */
    public static float getPixelSize(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** dp as whole pixels. */
    public static int getPixelSizeInt(Context context, int dp) {
        return Math.round(getPixelSize(context, dp));
    }

    /** Same as setAutoText (the TV price pages' names). */
    public static void setAutoColorText(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    public static void fitColoredText(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** A title: text in color at textSize pixels, shrunk until it fits in maxWidth (setAutoText). */
    public static void setTitleText(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }


    /** Width of the display in pixels (same as getScreenWidth). */
    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    /** A range button: text at textSize pixels, shrunk to fit width, centred. */
    public static void setupButton(android.widget.Button button, String text, int width, float textSize) {
        setAutoText(button, text, width, textSize);
        button.setGravity(android.view.Gravity.CENTER);
    }

    /** setupButton with the text in the given colour. */
    public static void setupButton(android.widget.Button button, String text, int width, float textSize, int color) {
        setupButton(button, text, width, textSize);
        button.setTextColor(color);
    }

    /** setAutoText in the given colour (width and size in pixels). */
    public static void fitTextColored(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }
    /** The size in pixels of a font of sp scaled points (getTextSize). */
    public static float getFontSize(Context context, int sp) {
        return getTextSize(context, sp);
    }

    /** setAutoText under the name the tabbed account page uses. */
    public static void setTextWithSize(TextView view, String text, int maxWidth, float textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** Same as setAutoText (width and size in pixels). */
    public static void setColorTextWithWidth(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setupTextView in the given colour (width and size in pixels). */
    public static void setupTextView(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** A finance table's subject: setAutoText keeping the view's colour (width and size in pixels). */
    public static void setSubjectText(TextView view, String text, int maxWidth, int textSize) {
        setAutoText(view, text, maxWidth, textSize);
    }

    /** A finance table's period title: setAutoText (width and size in pixels). */
    public static void setSeasonTitleText(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** setTextWithWidth in the given colour (width and size in pixels). */
    public static void setTextWithWidth(TextView view, String text, int maxWidth, int textSize, int color) {
        setAutoText(view, text, maxWidth, textSize, color);
    }

    /** dpToPx with its arguments the other way round (dp first), as the overseas speed order calls it. */
    public static int dpToPx(float dp, Context context) {
        return dpToPx(context, dp);
    }

    /**
     * A size given in dp for a 360 x 640 dp screen, scaled to this one (width and height in
     * pixels): by the width when byWidth, else by the height.
     */
    public static float scaleSize(float screenWidth, float screenHeight, int size, boolean byWidth) {
        return byWidth ? size * screenWidth / 360f : size * screenHeight / 640f;
    }
}
