/*
 * Flips the panel's lock flag on each tap and swaps the padlock icon to match; while locked, the
 * info overlay keeps its visibility.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.view.View;

final
class LockToggleClickListener implements View.OnClickListener {
	private NowPlayingPanel panel;

	LockToggleClickListener(NowPlayingPanel panel) {
		this.panel = panel;
	}	
	
	@Override
	public final void onClick(View v) {
		if (panel.locked) {
			panel.locked = false;
		} else {
			panel.locked = true;
		}
		panel.setLockIcon(panel.locked);
	}
}
