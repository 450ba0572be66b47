/*
 * Wraps a cling Container as a MediaFolder tied to the service reference of its content directory;
 * the protected no-argument constructor is for subclasses and code in the same package.
 */
package com.pelrozo.dlna.ctrl.serv.offline;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFolder;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;

import org.fourthline.cling.support.model.container.Container;

public class OfflineMediaFolder extends MediaFolder {
	
	protected OfflineMediaFolder() {
		super();
	} // ()

	public OfflineMediaFolder(ContentDirectoryService contentDirectoryService, Container container) {
		super(contentDirectoryService.getServiceReference(), container);
	} // ()

} // class
