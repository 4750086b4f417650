/*
 * Fills in the action bar content for its base fragment: it inflates the simple action bar layout,
 * centers the title, sets its size from 20dp converted to pixels, and labels the left button.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SimpleActionBarFragment extends SubscriptionDetailBaseFragment {
   @Override
   protected void initContent(LayoutInflater inflater, ViewGroup container) {
      this.backView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
      this.titleView = this.backView.findViewById(IdRes.actionbar_title);
      ((DratetoTextView)this.titleView).setTextSize(ViewUtil.dpToPx(this.activity, 20));
      ((DratetoTextView)this.titleView).setGravity(Gravity.CENTER);
      // The left button goes into the inherited buyButton field, and its label is the BACK text
      // property, or empty when that property is unset.
      this.buyButton = this.backView.findViewById(IdRes.actionbar_left);
      ((DratetoActionBarButton)this.buyButton).setText(this.textProperties.getProperty("BACK", ""));
   }
}
