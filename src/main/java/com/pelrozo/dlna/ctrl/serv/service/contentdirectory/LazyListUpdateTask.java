package com.pelrozo.dlna.ctrl.serv.service.contentdirectory;

import java.util.ArrayList;

/**
 * Runs on the UI thread to hand one fetched batch of items, the count asked for and the count
 * received, to the service for merging into the lazy list.
 */
final class LazyListUpdateTask implements Runnable {
	
	private ContentDirectoryService service;
	private final LazyList lazyList;
	private final ArrayList items;
	private final int requestCount;
	private final int pageCount;


	LazyListUpdateTask(ContentDirectoryService service, LazyList lazyList,
			ArrayList items, int requestCount, int pageCount) {
		this.service = service;
		this.lazyList = lazyList;
		this.items = items;
		this.requestCount = requestCount;
		this.pageCount = pageCount;
	}


	@Override
	public final void run() {
		service.updateLazyList(lazyList, items, requestCount, pageCount);
	}
}
