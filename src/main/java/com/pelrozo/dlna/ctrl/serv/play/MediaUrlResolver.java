package com.pelrozo.dlna.ctrl.serv.play;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import org.fourthline.cling.support.model.Res;

public class MediaUrlResolver {
	
	public MediaUrlResolver() {
	}
	
	// Returns the value of the first resource, or null if there is none.
	public String getMediaUrl(MediaFile mediaFile) {
		String url = null;
		String rbc = null;
		
		// The break runs on the first pass whether or not the value is null, so later resources
		// are never tried.
		for (Res res : mediaFile.getResources()) {
			url = res.getValue();
			if (url != null) {
				rbc = url;
			}
			break;
		}
		
		return  rbc != null ? rbc : url;
	}
	
}
