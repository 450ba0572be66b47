/*
 * Wraps a cling Item as a MediaFile tied to the service reference of its content directory; the
 * protected no-argument constructor serves subclasses and same-package code.
 */
package com.pelrozo.dlna.ctrl.serv.offline;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;

import org.fourthline.cling.support.model.item.Item;

public class OfflineMediaFile extends MediaFile {
	
	protected OfflineMediaFile() {
		super();
	} // ()

	public OfflineMediaFile(ContentDirectoryService contentDirectoryService, Item item) {
		super(contentDirectoryService.getServiceReference(), item);
	} // ()

} // class
