package com.drateto.function.kernal;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's main activity: what the pages read from their host beyond IFunction.
 * buttonImages are the images of the host's bottom menu buttons (tagged with their button code,
 * e.g. "BUTTOM_B51"); null while the host shows no bottom menu.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public ImageView[] buttonImages;
}
