package com.pelrozo.dlna.ctrl.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * A confirmation dialog that shows a message with optional positive and
 * negative buttons. Subclass and override the method onPositiveClick to do
 * whatever action required if the user choose positive.
 * 
 */
public abstract class ConfirmationDialog {

    /**
     * Container activity.
     */
    protected Activity activity = null;
    /**
     * Title of this dialog.
     */
    private String title = null;
    /**
     * Message of this dialog.
     */
    private String message = null;
    /**
     * String label for positive option.
     */
    private String positiveText = null;
    /**
     * String label for negative option.
     */
    private String negativeText = null;

    /**
     * Create a confirmation dialog.
     * 
     * @param act
     *            Container Activity.
     * @param ttl
     *            title of this dialog.
     * @param msg
     *            message of this dialog.
     * @param posTxt
     *            string constant for positive option.
     * @param negTxt
     *            string constant for negative option.
     */
    public ConfirmationDialog(Activity act, String ttl, String msg,
            String posTxt, String negTxt) {
        // act must be non-null: show() builds the AlertDialog on it, and subclasses use it to
        // start activities.
        this.activity = act;
        this.title = ttl;
        this.message = msg;
        this.positiveText = posTxt;
        this.negativeText = negTxt;
    }

    /**
     * Show the confirmation dialog on the containing Activity.
     */
    public final void show() {
        // A new AlertDialog is built on every call, so calling show() twice opens two dialogs.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // set title
        alertDialogBuilder.setTitle(title);
        // set dialog message
        alertDialogBuilder.setMessage(message);
        // A null label leaves that button out entirely. With both labels null, the dialog has no
        // buttons and can only be cancelled.
        if (positiveText != null) {
            alertDialogBuilder.setPositiveButton(positiveText,
                    new PositiveClickListener(this));
        }
        if (negativeText != null) {
            alertDialogBuilder.setNegativeButton(negativeText,
                    new NegativeClickListener(this));
        }
        Dialog alertDialog = alertDialogBuilder.create();
        // Ties the dialog to the activity so that getOwnerActivity() returns it.
        alertDialog.setOwnerActivity(activity);
        alertDialog.show();
    }

    /**
     * Do the execution of action whenever the user chooses positive option.
     */
    protected abstract void onPositiveClick();
}
