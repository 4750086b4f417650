/*
 * Cancel button of the in/out confirmation dialog: it only closes the dialog and calls
 * restoreState on the switch, leaving both saved settings untouched.
 */
package com.drateto.function;

import android.content.DialogInterface;

class InOutShowCancelClickListener implements DialogInterface.OnClickListener
{
    final InOutShowSwitchListener parent;

    InOutShowCancelClickListener(InOutShowSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        parent.switchButton.restoreState();
    }
}
