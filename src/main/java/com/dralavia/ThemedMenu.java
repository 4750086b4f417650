/*
 * Menu subclass that supplies its own look: an orange title bar, centred red title text on a
 * drawable background and a drawable menu background, with the default style turned off.
 */
package com.dralavia;

import android.view.Gravity;
import android.view.View;

import com.drateto.function.Menu;
import com.drateto.widget.DratetoTextView;

public class ThemedMenu extends Menu{

	@Override
	protected void setTitleBackground(int pos){
		titleLayout.setBackgroundColor(0xffff9900);
	}

	@Override
	protected void setTitleTextStyle(int pos){
	DratetoTextView tv = (DratetoTextView)titleLayout.findViewById(pos);
		tv.setBackgroundResource(R.drawable.title_sunny);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xffff0000);
	}

	@Override
	protected void setMenuBackground(View view){
		view.setBackgroundResource(R.drawable.susbg);
	}

	@Override
	protected boolean useDefaultStyle(){
		return false;
	}
}
