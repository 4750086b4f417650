// Stand-in for androidx.appcompat.app.AppCompatActivity (AppCompat): a FragmentActivity (so a
// platform android.app.Activity) whose support action bar drives the window's platform bar.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    private WindowActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new WindowActionBar(this);
        }
        return supportActionBar;
    }

}
