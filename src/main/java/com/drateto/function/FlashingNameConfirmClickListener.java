/*
 * Handles the confirm button of the flashing-name dialog, the only path that stores this setting
 * as true; it then posts the ON text with the same what and arg1 codes the off paths use.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.variable.utility.PropertyLoader;

class FlashingNameConfirmClickListener implements DialogInterface.OnClickListener
{
	final FlashingNameSwitchListener parent;
	
	FlashingNameConfirmClickListener(FlashingNameSwitchListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.fragment.saveSwitchSetting(parent.settingKey, true);

		Message m = Message.obtain();
		m.what = 3;// 拋出提示
		m.arg1 = 13;//閃爍股名欄
		// Fills the fragment's shared textProperties from PropertyLoader while it is still null,
		// before the ON text is read.
		if(parent.fragment.textProperties == null){
			parent.fragment.textProperties = PropertyLoader.create(parent.fragment.activity);		
		}
		m.obj = parent.fragment.getTextProperties(
				parent.fragment.activity).getProperty("FLASHING_NAME_COLUMN_ON", "");
		parent.fragment.messageHandler.sendMessage(m);
	}
}
