package com.dralavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Runs the app as Android would, under Robolectric: the launcher activity named by the manifest, its permission
 * request answered, then the main activity it opens. Used by the start command and by the tests.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Launches the launcher activity, grants what it asks for and returns the main activity it starts. */
    public static MyDrateto launch() throws Exception {
        // a new process: no declaration pending from the last test's sign-in
        com.drateto.function.object.AppState.pendingRuleDeclaration = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        idle();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();
        }
        Intent next = shadow.getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(info.activityInfo.name + " opened no activity");
        }
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class, next).setup().get();
        // the orientation the manifest asks for, which Android applies to the activity's window
        main.setRequestedOrientation(app.getPackageManager().getActivityInfo(main.getComponentName(), 0).screenOrientation);
        // the launch view stays up for a moment before the first page shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    /** Opens a page by its FunctionEvent through the main activity's own dispatch, as a menu tap does. */
    public static void open(MyDrateto main, Bundle bundle) {
        main.doFunctionEvent(bundle);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that the activity's shown views hold, one line each. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The view as drawn (native graphics). */
    public static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // as its parent draws it: a scrolled view (a one-line text's) draws its background at its scroll
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /** How many of the view's pixels, as drawn, are near white: the strokes of a white word on it. */
    public static int whitePixels(View view) {
        Bitmap bitmap = drawn(view);
        int white = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                white += android.graphics.Color.luminance(bitmap.getPixel(x, y)) > 0.8f ? 1 : 0;
            }
        }
        return white;
    }

    /** The contrast ratio (1 to 21) of a text's colour on the colour drawn most within its box in its window (native graphics). */
    public static float contrastOnScreen(android.widget.TextView text) {
        View root = text.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int back = mostDrawn(bitmap, at[0], at[1], at[0] + text.getWidth(), at[1] + text.getHeight());
        int fore = text.getCurrentTextColor();
        float alpha = android.graphics.Color.alpha(fore) / 255f;
        int over = android.graphics.Color.rgb(
                Math.round(android.graphics.Color.red(fore) * alpha + android.graphics.Color.red(back) * (1 - alpha)),
                Math.round(android.graphics.Color.green(fore) * alpha + android.graphics.Color.green(back) * (1 - alpha)),
                Math.round(android.graphics.Color.blue(fore) * alpha + android.graphics.Color.blue(back) * (1 - alpha)));
        float a = android.graphics.Color.luminance(over);
        float b = android.graphics.Color.luminance(back);
        return (Math.max(a, b) + 0.05f) / (Math.min(a, b) + 0.05f);
    }

    /** The colour drawn most within left, top, right and bottom (clipped to the bitmap). */
    public static int mostDrawn(Bitmap bitmap, int left, int top, int right, int bottom) {
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int x = Math.max(left, 0); x < Math.min(right, bitmap.getWidth()); x++) {
            for (int y = Math.max(top, 0); y < Math.min(bottom, bitmap.getHeight()); y++) {
                counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
            }
        }
        return java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
    }

    /** Whether a text's whole string fits on one line in its box (its width less its paddings), its strokes within its height less its paddings. */
    public static boolean readsWhole(android.widget.TextView text) {
        String shown = text.getText().toString();
        android.graphics.Rect ink = new android.graphics.Rect();
        text.getPaint().getTextBounds(shown, 0, shown.length(), ink);
        return text.getPaint().measureText(shown)
                <= text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight() + 0.5f
                && (ink.isEmpty() || text.getLayout() == null || text.getBaseline() + ink.top >= text.getCompoundPaddingTop()
                        && text.getBaseline() + ink.bottom <= text.getHeight() - text.getCompoundPaddingBottom());
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
