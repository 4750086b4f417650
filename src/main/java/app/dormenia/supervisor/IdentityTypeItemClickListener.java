/*
 * Handles a pick from the identity-type list: it shows the chosen label, passes the position to
 * the fragment's applyIdentityType for that row, then closes the dialog.
 */
package app.dormenia.supervisor;

import android.view.View;
import android.widget.AdapterView;

class IdentityTypeItemClickListener implements AdapterView.OnItemClickListener {
    final String[] items;
    final IdentityTypeClickListener clickListener;

    IdentityTypeItemClickListener(IdentityTypeClickListener identityTypeClickListener, String[] strArr) {
        clickListener = identityTypeClickListener;
        items = strArr;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        clickListener.identityTypeText.setText(items[position]);
        // applyIdentityType receives the index rather than the label, for example 1 for the second
        // entry.
        clickListener.fragment.applyIdentityType(position, "", clickListener.identityTypeText, clickListener.idEdit, clickListener.agencyEdit);
        clickListener.fragment.listDialog.dismiss();
    }
}
