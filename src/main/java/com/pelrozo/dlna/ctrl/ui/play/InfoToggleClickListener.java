/*
 * Flips the panel's info flag on a tap unless the panel is locked, then reapplies the flag, which
 * setInfoVisible also ignores while locked.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.view.View;

final
class InfoToggleClickListener implements View.OnClickListener {
	private NowPlayingPanel panel;

	InfoToggleClickListener(NowPlayingPanel panel) {
		this.panel = panel;
	}
	  
	@Override
	public final void onClick(View v) {
		if (!panel.locked) {
			if (panel.infoVisible) {
				panel.infoVisible = false;
			} else {
				panel.infoVisible = true;
			}
		
		}
		panel.setInfoVisible(panel.infoVisible);
	}
}
