// Stand-in for androidx.fragment.app.FragmentPagerAdapter (AndroidX Fragment library): the plain
// name of the shrunk n, which holds the whole behaviour.
package androidx.fragment.app;

public abstract class FragmentPagerAdapter extends n {

    public FragmentPagerAdapter(k fm) {
        super(fm);
    }
}
