/*
 * Handles the cancel button of the flashing-name confirmation dialog: it closes the dialog, calls
 * revertState on the switch, stores the setting as false and posts the OFF text to the fragment's
 * handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FlashingNameCancelClickListener implements DialogInterface.OnClickListener
{
	final FlashingNameSwitchListener parent;
	
	FlashingNameCancelClickListener(FlashingNameSwitchListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.switchButton.revertState();
		parent.fragment.saveSwitchSetting(parent.settingKey, false);

		Message m = Message.obtain();
		m.what = 3;// 拋出提示
		m.arg1 = 13;//閃爍股名欄
		m.obj = parent.fragment.getTextProperties(
				parent.fragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
		parent.fragment.messageHandler.sendMessage(m);
	}
}
