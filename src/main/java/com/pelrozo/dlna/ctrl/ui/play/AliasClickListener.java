/*
 * Opens a rename dialog for the renderer the playback service is using now, hands it the known
 * renderer list, then redraws the renderer spinner at its existing position.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.view.View;

import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.ui.RenameDialog;

final
class AliasClickListener  implements View.OnClickListener {

	/**
	 * Supplies the activity for the dialog, the renderer list and the spinner.
	 */
	private RendererSelector owner;

	AliasClickListener(RendererSelector owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		// Nothing to rename until the service connects.
		if (PlayFragment.playbackService == null) {
			return;
		}
				
		// Open Edit dialog
		RenameDialog editor = new RenameDialog(owner.owner.getActivity());
		editor.setOwnerActivity(owner.owner.getActivity());

	    Renderer currentRenderer = PlayFragment.playbackService.getRenderer();
	   	editor.setItem(currentRenderer);
	    editor.setItems(owner.renderers);
		editor.show();
       	owner.rendererSpinner.invalidate();
		int selectedItem = owner.rendererSpinner.getSelectedItemPosition();
		// Selecting the same position again, without animation, keeps the spinner on its current
		// entry.
		owner.rendererSpinner.setSelection(selectedItem, false);

	}
}
