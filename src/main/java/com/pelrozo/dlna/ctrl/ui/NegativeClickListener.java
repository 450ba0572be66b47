package com.pelrozo.dlna.ctrl.ui;

import android.content.DialogInterface;

/**
 * Listener on the button for negative option.
 * 
 */
/* package */final class NegativeClickListener implements DialogInterface.OnClickListener {
    /**
     * The ConfirmationDialog which contains this listener.
     */
    private ConfirmationDialog owner = null;

    /**
     * Create NegativeClickListener.
     * 
     * @param dialog
     *            The dialog whose input to be listened.
     */
    NegativeClickListener(ConfirmationDialog dialog) {
        this.owner = dialog;
    }

    /**
     * The AlertDialog dismisses itself on any button click, so choosing the negative option only
     * closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do when the negative option is chosen.
    }
}
