/*
 * Opens the identity-type picker for one entry row. It keeps that row's identity label, ID field
 * and agency field so the item listener can update them after a choice.
 */
package app.dormenia.supervisor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.widget.dialog.DialogHelper;

class IdentityTypeClickListener implements View.OnClickListener {
    final EditText idEdit;
    final TextView identityTypeText;
    final SupervisorVoteFragment fragment;
    final EditText agencyEdit;

    IdentityTypeClickListener(SupervisorVoteFragment supervisorVoteFragment, TextView text, EditText edit, EditText edit2) {
        fragment = supervisorVoteFragment;
        identityTypeText = text;
        idEdit = edit;
        agencyEdit = edit2;
    }

    @Override
    public void onClick(View v) {
        String[] items = {"自然人", "法人", "法人代表人", "外國自然人", "外國法人", "外國法人代表人"};
        // The dialog is stored on the fragment so IdentityTypeItemClickListener can dismiss it.
        // The same array is passed on so a clicked position maps back to its label.
        fragment.listDialog = DialogHelper.createListDialog(fragment.activity, items, null, true, new IdentityTypeItemClickListener(this, items));
        fragment.listDialog.show();
    }
}
