// Stand-in for androidx.multidex.MultiDexApplication (AndroidX multidex): a platform Application
// that calls MultiDex.install when its base context is attached, as the library does.
package androidx.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
