package com.drateto.function.object;

/**
 * Receives the remote-control keys that the TV frame (KeyEventHub) routes to one area. There are
 * six roles: down, focus lost, up, left, right and back. KeyEventHub calls onDown, onLoseFocus,
 * onUp, onLeft, onRight and onBack.
 * <p>
 * Pages name their handlers after what the key does for them (onMoveDown, onFocusEnter,
 * onZoomIn, onDownKeyPressed, ...). Each such name below belongs to one role and does nothing
 * unless the page overrides it; the role method calls every name of its role, so the handler a
 * page overrides runs whichever name it chose. A page that overrides a role method
 * itself takes over that role.
 */
public interface ActionCallback {

    /** Down key. */
    default void onDown() {
        onDownKeyPressed();
        onMoveDown();
        onDownKey();
        onNext();
        onFocusNext();
        onZoomOut();
    }

    /** Focus leaves the area. */
    default void onLoseFocus() {
        onFocusOut();
        onBlur();
        onLeave();
        onFocusLeave();
        onFocusLost();
    }

    /** Up key. */
    default void onUp() {
        onUpKeyPressed();
        onMoveUp();
        onUpKey();
        onPrevious();
        onFocusPrevious();
        onZoomIn();
        onConfirm();
    }

    /** Left key; focus comes back to the area from its right. */
    default void onLeft() {
        onLeftKeyPressed();
        onMoveLeft();
        onLeftKey();
        onReturn();
        onFocusReturn();
        onRestoreFocus();
        onEnterSecondary();
    }

    /** Right key; focus enters the area from its left. */
    default void onRight() {
        onRightKeyPressed();
        onMoveRight();
        onRightKey();
        onEnter();
        onFocusEnter();
        onFocus();
    }

    /** Back key. */
    default void onBack() {
        onBackKeyPressed();
        onBackKey();
        onSelect();
        onExit();
        onFocusExit();
        onCancel();
        onOtherKey();
        onExtra();
        onClose();
        onCenter();
    }

    // Down
    default void onDownKeyPressed() {
    }

    default void onMoveDown() {
    }

    default void onDownKey() {
    }

    default void onNext() {
    }

    default void onFocusNext() {
    }

    default void onZoomOut() {
    }

    // Focus lost
    default void onFocusOut() {
    }

    default void onBlur() {
    }

    default void onLeave() {
    }

    default void onFocusLeave() {
    }

    default void onFocusLost() {
    }

    // Up
    default void onUpKeyPressed() {
    }

    default void onMoveUp() {
    }

    default void onUpKey() {
    }

    default void onPrevious() {
    }

    default void onFocusPrevious() {
    }

    default void onZoomIn() {
    }

    default void onConfirm() {
    }

    // Left
    default void onLeftKeyPressed() {
    }

    default void onMoveLeft() {
    }

    default void onLeftKey() {
    }

    default void onReturn() {
    }

    default void onFocusReturn() {
    }

    default void onRestoreFocus() {
    }

    default void onEnterSecondary() {
    }

    // Right
    default void onRightKeyPressed() {
    }

    default void onMoveRight() {
    }

    default void onRightKey() {
    }

    default void onEnter() {
    }

    default void onFocusEnter() {
    }

    default void onFocus() {
    }

    // Back
    default void onBackKeyPressed() {
    }

    default void onBackKey() {
    }

    default void onSelect() {
    }

    default void onExit() {
    }

    default void onFocusExit() {
    }

    default void onCancel() {
    }

    default void onOtherKey() {
    }

    default void onExtra() {
    }

    default void onClose() {
    }

    default void onCenter() {
    }
}
