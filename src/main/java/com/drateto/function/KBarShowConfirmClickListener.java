/*
 * Confirms switching the K-bar display off by storing false under kBarShowEnable and under the
 * switch's own key, then posting the OFF description with the same what and arg1 codes the on path
 * uses.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class KBarShowConfirmClickListener implements DialogInterface.OnClickListener
{
	final KBarShowSwitchListener parent;
	
	KBarShowConfirmClickListener(KBarShowSwitchListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.fragment.saveSwitchSetting("kBarShowEnable", false);
		parent.fragment.saveSwitchSetting(parent.settingKey, false);

		Message m = Message.obtain();
		m.what = 3;// 拋出提示
		m.arg1 = 11;// 財經K線
		m.obj = parent.fragment.getTextProperties(
				parent.fragment.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
		parent.fragment.messageHandler.sendMessage(m);
	}
}
