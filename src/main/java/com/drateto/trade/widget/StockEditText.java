/*
 * An EditText that reports, to its keyboardListener, that the user pressed Back while the soft
 * keyboard was up. onKeyPreIme sets a flag when Back is released. A layout listener on the root
 * view from setActivityRootView then checks the visible screen area, and if the keyboard still
 * takes space it reports once and removes itself. The constructor applies the theme's colours,
 * cursor drawable and background.
 */
package com.drateto.trade.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.utility.ColorUtil;

import java.lang.reflect.Field;

public class StockEditText extends EditText {

	/**
	 * Set by a Back key release in onKeyPreIme, and cleared once the layout listener has reported
	 * it.
	 */
	private boolean backpressed = false;
	public KeyboardListener keyboardListener = null;
	private View rootView = null;

	public StockEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}
	
	public void setActivity(Activity activity) {
	}
	
	private void observeKeyboard() {
		if (rootView != null) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					rootView.getWindowVisibleDisplayFrame(r);
					int screenHeight = rootView.getRootView().getHeight();
					// Height hidden below the visible frame. For example, with a 2000 px root and
					// r.bottom 1200, this is 800, which is above 2000 * 0.15 = 300, so the
					// keyboard counts as shown.
					int keypadHeight = screenHeight - r.bottom;

					// 软键盘显示且已按过返回键
					if (keypadHeight > screenHeight * 0.15 && backpressed) {
						keyboardListener.onKeyboardDismiss(backpressed);
						backpressed = false;
					} else {
						// Nothing to report, so the listener stays registered and checks again on
						// the next layout pass.
						return;
					}

					// 上报一次后移除监听
					if (rootView.getViewTreeObserver().isAlive()) {
						// Removing the listener after one report stops repeat calls. Below API 16
						// only the older method name exists.
						if (Build.VERSION.SDK_INT < 16) {
							rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});
		}
	}
	
	private void applyStyle() {

		try {
			// The cursor drawable is set by reflection on TextView's field. Any failure is printed
			// and ignored, and the platform cursor stays.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(this, DrawableRes.bg_edittext_cursor_black);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setHintTextColor(ColorUtil.getColor(ThemeColors.hintTextColor));
		setTextColor(ColorUtil.getColor(ThemeColors.textColor));
		super.setBackgroundDrawable(getResources().getDrawable(DrawableRes.drateto_edit_text));
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			backpressed = true;
			// Returning false leaves the Back event unconsumed, so the IME still gets it and can
			// close the keyboard.
			return false;
		} else {
			return super.onKeyPreIme(keyCode, event);
		}
	}

	public void setActivityRootView(View p) {
		rootView = p;
		
		// Each call registers one more listener. Nothing happens until a root view is given.
		observeKeyboard();
	}
}
