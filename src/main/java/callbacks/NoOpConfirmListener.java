/*
 * Supplies one shared listener whose goBack does nothing, for dialogs that need no reaction.
 */
package callbacks;

import dialogs.ConfirmDialogFragment;

/** A ConfirmListener that does nothing: the dialog only informs. */
public enum NoOpConfirmListener implements ConfirmDialogFragment.ConfirmListener {
    INSTANCE;

    @Override
    public void goBack() {
    }
}
