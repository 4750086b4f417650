/*
 * Handles a pick in the group dialog. It first stops the current quote subscription and the push
 * listener. It then either ends the trade session, when the appended back entry is picked, or
 * switches the owner to the chosen group. A switch stores the group id per account and server,
 * updates the header title, turns off pull-down on every page and reloads the group.
 */
package com.drateto.function.classical;

import android.view.View;
import android.widget.AdapterView;

import com.drateto.variable.object.PushManager;

import com.drateto.function.IdRes;
import com.drateto.function.util.GroupUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.widget.FinanceListExpanableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class GroupMenuItemListener implements AdapterView.OnItemClickListener {

    final GroupMenuClickListener clickListener;

    final String[] names;

    final String backTitle;

    GroupMenuItemListener(GroupMenuClickListener clickListener,
                          String[] names, String backTitle) {
        super();

        this.clickListener = clickListener;
        this.names = names;
        this.backTitle = backTitle;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
        // Quotes and push updates stop before either branch runs, so both leaving the session and
        // switching group start without the old subscriptions.
        clickListener.owner.unsubscribeQuotes();
        PushManager.getInstance().unregister(clickListener.owner.pushListener);

        if (clickListener.owner.tradeSession != null
                && clickListener.owner.tradeSession.isActive() && names[which].equals(backTitle)) {
            clickListener.owner.tradeSession.restore();
            clickListener.owner.tradeSession.finish();

            if (clickListener.owner.actionDialog.isShowing())
                clickListener.owner.actionDialog.dismiss();
        } else {
            // Cached item data and the load flags are cleared so that loadGroup starts from
            // nothing.
            clickListener.owner.customItemData = null;
            clickListener.owner.hasLoadedQuotes = false;
            clickListener.owner.dataLoaded = false;

            // which also indexes customCodes, so the names shown must follow the order of
            // customCodes.
            clickListener.owner.groupId = clickListener.owner.customCodes[which];
            // The key is built from "GID_", the account and the server address, so each account
            // and server pair keeps its own choice.
            PreferenceStore.putString(clickListener.owner.activity, "GID_" + GlobalConfig.account + "_"
                    + GlobalConfig.serverAddress, clickListener.owner.groupId);

            if (GroupUtil.hasEncodedGroupNames(clickListener.owner.activity)) {

                for (int i = 0; i < clickListener.owner.headerEntries.length; i++) {
                    // Looks for the header entry of this id by its "name<id>:" text.
                    if ((clickListener.owner.headerEntries[i].indexOf("name" + clickListener.owner.groupId + ":")) != -1) {

                        int index = clickListener.owner.headerEntries[i].indexOf(":");
                        // The title is first taken from groupNames; if the decode below fails,
                        // this value stays.
                        clickListener.owner.titleText = clickListener.owner.groupNames.getString(clickListener.owner.groupId);
                        try {
                            clickListener.owner.titleText
                                    = URLDecoder.decode(
                                    clickListener.owner.headerEntries[i].substring(index + 1, clickListener.owner.headerEntries[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                clickListener.owner.titleText = clickListener.owner.groupNames.getString(clickListener.owner.groupId);
            }

            clickListener.titleText.setText(clickListener.owner.titleText);
            clickListener.arrowView.setVisibility(View.VISIBLE);

            // Pull-down is turned off on the expandable list of every page before the group
            // reloads.
            clickListener.owner.pullDownEnabled = false;

            int b3_size = clickListener.owner.pageViews.size();

            for (int i = 0; i < b3_size; i++) {
                FinanceListExpanableListView lv = (FinanceListExpanableListView) clickListener.owner.pageViews.get(i).findViewById(IdRes.expanablelistview);
                lv.setPullDownEnable(clickListener.owner.pullDownEnabled);
            }

            // The group is loaded only after the id, title and pull-down state have been set.
            clickListener.owner.loadGroup(1);
        }
    }

}
