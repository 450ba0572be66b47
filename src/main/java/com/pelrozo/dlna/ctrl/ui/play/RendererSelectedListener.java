/*
 * Switches the playback service to the renderer chosen in the spinner and stores that renderer's
 * name in the preferences under the selector's key.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.view.View;
import android.widget.AdapterView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.pref.PreferenceStore;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

final
class RendererSelectedListener implements AdapterView.OnItemSelectedListener {
	private RendererSelector owner;

	RendererSelectedListener(RendererSelector owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	 	// A set selecting flag absorbs exactly one selection event: the flag is cleared and no
	 	// renderer is switched or saved.
	 	if (owner.selecting) {
	 		owner.selecting = false;
	 		return;
	 	}
	 		  	
	 	PlaybackQueue playbackService = PlayFragment.playbackService;
	 	// Nothing to switch until the service connects.
	 	if (playbackService == null) {
	 		return;
	 	}
	 		  	
	 	// Each spinner row view must carry its Renderer as its tag.
	 	playbackService.setRenderer((Renderer) view.getTag());
	 		  	
	 	PreferenceStore preferenceStore = DlnaServices.getInstance().getPreferences();
	 		  	
	 	// The name is read back from the service, so the stored value is the renderer the service
	 	// now reports.
	 	Renderer selectedRenderer = playbackService.getRenderer();
	 	preferenceStore.putString(owner.selectionKey, selectedRenderer.getName());
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
	
	
}
