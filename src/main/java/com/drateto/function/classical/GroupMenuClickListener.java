/*
 * Opens the group picker dialog when clicked. It builds the list of names to show from the owner's
 * custom names, from decoded header entries, or, during an active trade session, from the custom
 * names plus a trailing back entry. That list and the back title go to a GroupMenuItemListener,
 * which acts on the pick and updates the title and arrow views kept here.
 */
package com.drateto.function.classical;

import android.view.View;
import android.widget.TextView;

import com.drateto.function.FinanceListManager;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.util.GroupUtil;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.TradeActivity;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.widget.dialog.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class GroupMenuClickListener implements View.OnClickListener {

    /**
     * The owning pager; its group arrays and dialog field are read and written here.
     */
    final FinanceListManagerViewPager owner;
    final TextView titleText;
    final View arrowView;

    GroupMenuClickListener(FinanceListManagerViewPager owner,
                           TextView titleText,
                           View arrowView) {
        super();

        this.owner = owner;
        this.titleText = titleText;
        this.arrowView = arrowView;
    }

    @Override
    public void onClick(View view) {
        final String backTitle = TradeManager.tradeInfo.getText("BACK_LIST_TITLE");

        final String[] names;

        if (TradeManager.TradeSession != null &&
                TradeManager.TradeSession.isActive()) {
            // During an active trade session the back title is appended last. For example, three
            // groups give four entries, and index 3 is the back entry that GroupMenuItemListener
            // matches by text.
            names = new String[owner.customNames.length + 1];

            for (int i = 0; i < owner.customNames.length; i++) {
                names[i] = owner.customNames[i];
            }

            names[names.length - 1] = backTitle;

        } else {
            // A fresh array is stored on the owner each time the menu opens without a session.
            owner.decodedGroupNames = new String[owner.customNames.length];

            if (GroupUtil.hasEncodedGroupNames(owner.activity)) {
                int index;

                // Each group name is decoded. An entry that is missing or fails to
                // decode falls back to the raw group name.
                for (int i = 0; i < owner.customNames.length; i++) {
                    try {
                        // The text after the first ':' of the header entry at the same index is
                        // URL-decoded as UTF-8. For example, "name5:My%20List" gives "My List".
                        index = owner.headerEntries[i].indexOf(":");
                        owner.decodedGroupNames[i] = URLDecoder.decode(owner.headerEntries[i].substring(index + 1, owner.headerEntries[i].length()),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        owner.decodedGroupNames[i] = owner.customNames[i];
                    } catch (Exception e) {
                        e.printStackTrace();
                        owner.decodedGroupNames[i] = owner.customNames[i];
                    }
                }
                names = owner.decodedGroupNames;
            } else {
                names = owner.customNames;
            }
        }

        // A TradeActivity is told to update its sync button state before the dialog opens.
        if (owner.activity instanceof TradeActivity) {
            ((TradeActivity) owner.activity).onSyncAction(null, ICloudSyncListener.ActionType.SyncButtonState, null);
        }

        owner.actionDialog = DialogHelper.createListDialog(
                owner.activity,
                owner.getTextProperties(
                        owner.activity).getProperty("CUSTOMER_GROUP_MENU", ""),

                names, true, new GroupMenuItemListener(this, names, backTitle), FinanceListManager.isMainActivityFlow);

        ((MainActivity) owner.activity).setupMenuDialog(owner.actionDialog, FinanceListManager.defaultMarketType);
        owner.actionDialog.show();
    }

}
