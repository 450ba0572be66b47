/*
 * Shows a properties dialog for the media file of the playback service's current item. If the
 * service is not connected or there is no current item, it shows a short info toast instead.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.view.View;

import java.util.logging.Level;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.serv.browser.impl.BrowseTextProvider;

import unnamed.Toaster;

final 
class MediaPropertiesClickListener implements View.OnClickListener {
	
	private RendererSelector owner;

	MediaPropertiesClickListener(RendererSelector owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
	     // Both checks are needed because getCurrentItem() is called again below and its media
	     // file goes straight to the text provider.
	     if (PlayFragment.playbackService != null && PlayFragment.playbackService.getCurrentItem() != null) {
	    	 BrowseTextProvider textProvider = DlnaServices.getInstance().getTextProvider(); 
	    	 PropertiesDialog propertiesView = new PropertiesDialog(owner.owner.getActivity()); 
	    	 propertiesView.setOwnerActivity(owner.owner.getActivity());
	    	 propertiesView.setProperties(textProvider.getProperties(PlayFragment.playbackService.getCurrentItem().getMediaFile()));
	    	 propertiesView.show();        	       		
	     }
	     else {
	    	 Toaster.show(owner.owner.getActivity(), "This button shows media properties. But there is no media selected yet.", Level.INFO); 
	     }
	}
}
