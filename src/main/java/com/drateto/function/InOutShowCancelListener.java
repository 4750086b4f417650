/*
 * Handles the in/out dialog being cancelled without a button, just like its cancel button: it
 * closes the dialog and calls restoreState, saving nothing.
 */
package com.drateto.function;

import android.content.DialogInterface;

class InOutShowCancelListener implements DialogInterface.OnCancelListener
{
    final InOutShowSwitchListener parent;

    InOutShowCancelListener(InOutShowSwitchListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        dialogInterface.dismiss();
        parent.switchButton.restoreState();
    }
}
