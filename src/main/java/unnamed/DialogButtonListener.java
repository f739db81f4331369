/*
 * Callback with no arguments, run by a PopupDialog button or its close icon.
 */
package unnamed;

/**
 * Called when a button of a {@link PopupDialog} is clicked.
 */
public interface DialogButtonListener {
    void onClick();
}
