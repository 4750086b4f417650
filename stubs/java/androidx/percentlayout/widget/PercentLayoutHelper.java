// Stand-in for androidx.percentlayout.widget.PercentLayoutHelper (AndroidX percentlayout): reads the
// percent attributes of a child (layout_widthPercent, layout_heightPercent, layout_marginLeftPercent,
// layout_marginTopPercent, layout_marginBottomPercent, as declared in the app's attrs) and, before
// the parent measures, sets the child's size and margins to those fractions of the parent's
// size, putting the child's own values back after layout. A value below 0 means "not set".
// The top and bottom margin fractions keep their shrunk field names d and f, the only names
// callers use for them.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper extends a {

    public interface PercentLayoutParams extends a.b_2 {
        PercentLayoutInfo getPercentLayoutInfo();

        @Override
        default PercentLayoutInfo a() {
            return getPercentLayoutInfo();
        }
    }

    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        /** Top margin fraction (shrunk name). */
        public float d = -1f;
        /** Bottom margin fraction (shrunk name). */
        public float f = -1f;
        /**
         * Height fraction under its shrunk name; callers set either this or heightPercent. When set
         * (0 or more) it is the one used.
         */
        public float b_4 = -1f;
        /** Width fraction under its shrunk name; when set (0 or more) it is the one used. */
        public float a = -1f;
        /** Right margin fraction (shrunk name). */
        public float e = -1f;

        final ViewGroup.MarginLayoutParams preserved = new ViewGroup.MarginLayoutParams(0, 0);
        boolean applied;

        void apply(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            // Measured again before layout: keep the child's own values from the first pass.
            if (!applied) {
                preserved.width = params.width;
                preserved.height = params.height;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
                    preserved.leftMargin = mp.leftMargin;
                    preserved.topMargin = mp.topMargin;
                    preserved.bottomMargin = mp.bottomMargin;
                    preserved.rightMargin = mp.rightMargin;
                }
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
                if (leftMarginPercent >= 0) {
                    mp.leftMargin = Math.round(widthHint * leftMarginPercent);
                }
                if (d >= 0) {
                    mp.topMargin = Math.round(heightHint * d);
                }
                if (f >= 0) {
                    mp.bottomMargin = Math.round(heightHint * f);
                }
                if (e >= 0) {
                    mp.rightMargin = Math.round(widthHint * e);
                }
            }
            float width = a >= 0 ? a : widthPercent;
            if (width >= 0) {
                params.width = Math.round(widthHint * width);
            }
            float height = b_4 >= 0 ? b_4 : heightPercent;
            if (height >= 0) {
                params.height = Math.round(heightHint * height);
            }
            applied = true;
        }

        void restore(ViewGroup.LayoutParams params) {
            if (!applied) {
                return;
            }
            params.width = preserved.width;
            params.height = preserved.height;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
                mp.leftMargin = preserved.leftMargin;
                mp.topMargin = preserved.topMargin;
                mp.bottomMargin = preserved.bottomMargin;
                mp.rightMargin = preserved.rightMargin;
            }
            applied = false;
        }
    }

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    private static float fraction(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) {
            return -1f;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id});
        try {
            return a.getFraction(0, 1, 1, -1f);
        } finally {
            a.recycle();
        }
    }

    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = fraction(context, attrs, "layout_widthPercent");
        info.heightPercent = fraction(context, attrs, "layout_heightPercent");
        info.leftMarginPercent = fraction(context, attrs, "layout_marginLeftPercent");
        info.d = fraction(context, attrs, "layout_marginTopPercent");
        info.f = fraction(context, attrs, "layout_marginBottomPercent");
        return info;
    }

    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.apply(params, width, height);
                }
            }
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restore(params);
                }
            }
        }
    }
}
