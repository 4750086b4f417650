// Stand-in for androidx.percentlayout.widget.PercentLayoutHelper (AndroidX percentlayout): reads the
// percent attributes of a child (layout_widthPercent, layout_heightPercent, layout_marginLeftPercent,
// layout_marginTopPercent, layout_marginBottomPercent, as declared in the app's attrs) and, before
// the parent measures, sets the child's size and margins to those fractions of the parent's
// size, putting the child's own values back after layout. A value below 0 means "not set".
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float rightMarginPercent = -1f;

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
                if (topMarginPercent >= 0) {
                    mp.topMargin = Math.round(heightHint * topMarginPercent);
                }
                if (bottomMarginPercent >= 0) {
                    mp.bottomMargin = Math.round(heightHint * bottomMarginPercent);
                }
                if (rightMarginPercent >= 0) {
                    mp.rightMargin = Math.round(widthHint * rightMarginPercent);
                }
            }
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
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

    /**
     * A name the app does not declare as an attr, or one the tag leaves out, gives -1 (unset),
     * unlike the library, which reads its own declared attributes rather than looking names up at
     * run time.
     */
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

    /**
     * Only these five are read, so rightMarginPercent stays -1 for inflated views, and
     * layout_marginPercent, layout_marginRightPercent, the start and end margins and
     * layout_aspectRatio have no effect, unlike the library, which reads them all.
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = fraction(context, attrs, "layout_widthPercent");
        info.heightPercent = fraction(context, attrs, "layout_heightPercent");
        info.leftMarginPercent = fraction(context, attrs, "layout_marginLeftPercent");
        info.topMarginPercent = fraction(context, attrs, "layout_marginTopPercent");
        info.bottomMarginPercent = fraction(context, attrs, "layout_marginBottomPercent");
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
