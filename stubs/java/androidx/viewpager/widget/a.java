// Stand-in for the shrunk androidx.viewpager.widget.a: AndroidX ViewPager's PagerAdapter under the
// name the first commit was compiled against. All members (plain and shrunk) live in PagerAdapter.
package androidx.viewpager.widget;

public abstract class a extends PagerAdapter {
}
