/*
 * Runs the dialog's test in the background; any Throwable escaping runTest is caught and its
 * message is posted to the dialog.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.os.AsyncTask;

final class TestTask extends AsyncTask<Object, Object, Object> {
	
	private RendererTestDialog dialog;

	TestTask(RendererTestDialog dlg) {
		super();
		this.dialog = dlg;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		try {
			dialog.runTest();
		} catch (Throwable t) {
			dialog.postText(t.getMessage());
		}
		return null;
	}

}
