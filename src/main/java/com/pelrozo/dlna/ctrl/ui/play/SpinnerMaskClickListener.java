/*
 * Refreshes the renderer list from the services, moves the spinner to the renderer in use and
 * opens the spinner's popup. It does nothing before the playback service connects.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.view.View;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

final 
class SpinnerMaskClickListener implements View.OnClickListener {
	
	private RendererSelector owner;

	SpinnerMaskClickListener(RendererSelector owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v){
       	 // Nothing to select until the service connects.
       	 if (PlayFragment.playbackService == null) {
       	 	return;
       	 }
       	 owner.renderers = DlnaServices.getInstance().getRenderers();
       	 owner.rendererAdapter.notifyDataSetChanged();
       	
       	 Renderer currentSelection = PlayFragment.playbackService.getRenderer();
       	 // indexOf compares with equals and gives -1 when the current renderer is not in the
       	 // refreshed list.
       	 int selectionIndex = owner.renderers.indexOf(currentSelection);
       	 				       	 
       	 owner.rendererSpinner.setSelection(selectionIndex, false);
       	 
       	// Show system list popup
       	 owner.rendererSpinner.performClick();
	}
}
