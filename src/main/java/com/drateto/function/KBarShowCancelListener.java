/*
 * Handles the K-bar dialog being cancelled without a button, with the same effect as its cancel
 * button: dismiss and restoreState, nothing saved.
 */
package com.drateto.function;

import android.content.DialogInterface;

class KBarShowCancelListener implements DialogInterface.OnCancelListener
{
	final KBarShowSwitchListener parent;
	
	KBarShowCancelListener(KBarShowSwitchListener parent){
		this.parent = parent;
	}
		
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		parent.switchButton.restoreState();
	}
}
