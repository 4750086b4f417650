// Stand-in for the shrunk androidx.appcompat.app.a: the AppCompat ActionBar under the name the first
// commit was compiled against. Every member lives in ActionBar; the bar that AppCompatActivity hands
// out (h1()/getSupportActionBar()) is an `a`, so it can be held under either name.
package androidx.appcompat.app;

public abstract class a extends ActionBar {
}
