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

/**
 * Handles a choice from the group menu. While a trade is active, names carries the back title as
 * its last entry, after all real groups.
 */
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
        // Quote subscriptions and push updates for the current group stop before either branch
        // runs.
        clickListener.owner.unsubscribeQuotes();
        PushManager.getInstance().unregister(clickListener.owner.pushListener);

        // The match is by text, so while a trade is active, any entry equal to backTitle ends the
        // trade instead of switching group.
        if (clickListener.owner.tradeSession != null
                && clickListener.owner.tradeSession.isActive() && names[which].equals(backTitle)) {
            clickListener.owner.tradeSession.restore();
            clickListener.owner.tradeSession.finish();

            if (clickListener.owner.groupMenuDialog.isShowing())
                clickListener.owner.groupMenuDialog.dismiss();
        } else {
            // Cached group data and request flags are cleared so loadData fetches the new group
            // from scratch.
            clickListener.owner.groupData = null;
            clickListener.owner.groupDataLoaded = false;
            clickListener.owner.groupDataRequested = false;

            clickListener.owner.currentGroupId = clickListener.owner.groupIds[which];
            // The chosen group is remembered per account and server address.
            PreferenceStore.putString(clickListener.owner.activity, "GID_" + GlobalConfig.account + "_"
                    + GlobalConfig.serverAddress, clickListener.owner.currentGroupId);

            if (GroupUtil.hasEncodedGroupNames(clickListener.owner.activity)) {

                // Every entry containing "name<id>:" is decoded from the text after its first
                // colon. The group name table value is set first and stays if decoding throws. A
                // later match overwrites an earlier one.
                for (int i = 0; i < clickListener.owner.groupNameEntries.length; i++) {
                    if ((clickListener.owner.groupNameEntries[i].indexOf("name" + clickListener.owner.currentGroupId + ":")) != -1) {

                        int index = clickListener.owner.groupNameEntries[i].indexOf(":");
                        clickListener.owner.currentGroupName = clickListener.owner.groupNameTable.getString(clickListener.owner.currentGroupId);
                        try {
                            clickListener.owner.currentGroupName
                                    = URLDecoder.decode(
                                    clickListener.owner.groupNameEntries[i].substring(index + 1, clickListener.owner.groupNameEntries[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                clickListener.owner.currentGroupName = clickListener.owner.groupNameTable.getString(clickListener.owner.currentGroupId);
            }

            clickListener.titleText.setText(clickListener.owner.currentGroupName);
            clickListener.arrowView.setVisibility(View.VISIBLE);

            // Pull-down is turned off on every page while the new group loads.
            clickListener.owner.pullDownEnabled = false;

            int b3_size = clickListener.owner.pageViews.size();

            for (int i = 0; i < b3_size; i++) {
                FinanceListExpanableListView lv = (FinanceListExpanableListView) clickListener.owner.pageViews.get(i).findViewById(IdRes.expanablelistview);
                lv.setPullDownEnable(clickListener.owner.pullDownEnabled);
            }

            clickListener.owner.loadData(1);
        }
    }

}
