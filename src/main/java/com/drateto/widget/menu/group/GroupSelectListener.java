package com.drateto.widget.menu.group;

/**
 * A choice in a group menu under the name the watch list implements (onSelect); it is the menu's
 * GroupSelectListener, so DialogHelper.createGroupMenu takes it as is.
 */
public interface GroupSelectListener extends com.drateto.widget.menu.listener.GroupSelectListener {

    boolean onSelect(int position);

    @Override
    default boolean onSelected(int position) {
        return onSelect(position);
    }
}
