/*
 * Runs on the dialog's handler thread and replaces the dialog's output text with the string
 * carried in each message's obj.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.os.Handler;
import android.os.Message;

final class TestDialogHandler extends Handler {
	
	private RendererTestDialog dialog;

	TestDialogHandler(RendererTestDialog dlg) {
		super();
		this.dialog = dlg;
	}

	@Override
	public final void handleMessage(Message msg) {
		dialog.outputView.setText((String)msg.obj);
	}
}
