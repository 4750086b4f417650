/*
 * Cancel button of the K-bar confirmation dialog: closes the dialog and calls restoreState on the
 * switch without saving any setting.
 */
package com.drateto.function;

import android.content.DialogInterface;

class KBarShowCancelClickListener implements DialogInterface.OnClickListener
{
	final KBarShowSwitchListener parent;
	
	KBarShowCancelClickListener(KBarShowSwitchListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.switchButton.restoreState();
	}
	
}
