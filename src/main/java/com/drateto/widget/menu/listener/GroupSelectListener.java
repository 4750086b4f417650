package com.drateto.widget.menu.listener;

/**
 * A choice in a group menu (DialogHelper.createGroupMenu): position is the row picked. Returns
 * true when the choice was handled (the menu may close), false when the menu stays as it is.
 */
public interface GroupSelectListener {

    boolean onSelected(int position);
}
