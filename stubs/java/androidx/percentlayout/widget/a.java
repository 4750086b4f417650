// Stand-in for the shrunk androidx.percentlayout.widget.a: AndroidX PercentLayoutHelper under the
// name the first commit was compiled against (PercentLayoutHelper extends it). Its nested b_2 is
// the shrunk PercentLayoutParams, whose a() is getPercentLayoutInfo().
package androidx.percentlayout.widget;

public class a {

    public interface b_2 {
        /** Shrunk getPercentLayoutInfo. */
        PercentLayoutHelper.PercentLayoutInfo a();
    }
}
