package com.pelrozo.dlna.ctrl.ui;

import android.content.DialogInterface;

/**
 * Listener on the button for positive option.
 *
 */
/* package */final class PositiveClickListener implements DialogInterface.OnClickListener {
    /**
     * The ConfirmationDialog which contains this listener.
     */
    private ConfirmationDialog owner = null;

    /**
     * Create PositiveClickListener.
     *
     * @param dialog
     *            The dialog whose input to be listened.
     */
    PositiveClickListener(ConfirmationDialog dialog) {
        // Keeps the owner so a click can reach that instance's onPositiveClick().
        this.owner = dialog;
    }

    /**
     * The AlertDialog closes itself after a button click, so the hook does not need to dismiss it.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.onPositiveClick();
    } // end of onClick()
}
