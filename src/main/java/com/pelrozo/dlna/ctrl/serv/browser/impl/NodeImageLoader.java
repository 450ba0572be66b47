/*
 * Supplies the bitmap that an ImageView shows for a browse node, as one shared instance. A
 * well-known icon from the icon provider is shown as is. Otherwise the node's default icon is
 * used, and it is handed to the album-art loader along with the node's icon URI when album-art
 * fetching is enabled and the node is reachable. Server nodes shown in a DecoratedImageView also
 * get a connected or disconnected badge, whose bitmaps are decoded in start(), so they stay null
 * until start() has run.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.br.IconLoader;
import com.pelrozo.dlna.ctrl.serv.br.IconSource;
import com.pelrozo.ui.DecoratedImageView;

import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.TypeChecks;

public final class NodeImageLoader implements ConnectionCallback, IconLoader {

	private static Bitmap connectedDecorator;
	private static Bitmap disconnectedDecorator;
	private static NodeImageLoader instance = null;

	private String className = this.getClass().getName();
	private Logger logger = Logger.getLogger(className);
	private AlbumArtLoader imageCache = null;
	private IconProvider thumbnailProvider = null;
	private Context context;

	private NodeImageLoader (Context context) {
		this.context = context;
		// The cache size is read from the library preferences once, when the single instance is
		// built.
		int lruCacheSize = DlnaServices.getInstance().getPreferences().getLibrary().getBitmapCacheSize();
		imageCache = new AlbumArtLoader(64, 64, lruCacheSize);
		thumbnailProvider = new IconProvider(context);
		logger.log(Level.FINE, "Object constructed : ", this);
	}

	/**
	 * Only the first call's context is kept, since later calls return the existing instance and
	 * ignore their argument.
	 */
	public static NodeImageLoader getInstance(Context context) {

		if (instance == null)
			instance = new NodeImageLoader(context);

		return instance;
	}

	@Override
	public void start() {
		connectedDecorator = BitmapFactory.decodeResource(context.getResources(), R.drawable.metro_connected_64);
		disconnectedDecorator = BitmapFactory.decodeResource(context.getResources(), R.drawable.metro_disconnected_64);	
	}

	@Override
	public void stop() {
	}

	/**
	 * Load icon from nodes
	 */
	@Override
	public void loadIcon(IconSource iconSource, ImageView imageView) {

		logger.entering(className, "setImage(node, imageView)", iconSource);

		if (iconSource != null) {
			// A non-null result here means the node has a fixed icon, so no album-art lookup is
			// made for it.
			Bitmap bitmap = this.thumbnailProvider.getWellKnownIcon(iconSource);

			if ( bitmap == null) {
				// not an item with a well known icon, get the default icon
				bitmap = this.thumbnailProvider.getDefaultIcon(iconSource);
				// All three conditions must hold to start a fetch; without a URI or a reachable
				// server the default icon is shown directly.
				if (DlnaServices.getInstance().getPreferences().getLibrary().isFetchAlbumArt() &&
						NodeBrowser.isReachable(iconSource) &&
						iconSource.getIconURI()!= null ) {

					// use album art loader to get thumbnails from source
					imageCache.setAlbumArt(iconSource.getServiceId(), iconSource.getIconURI().toString(), imageView, bitmap);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				// show the static bitmap
				imageView.setImageBitmap(bitmap);
			}

			// decorate it with a connected/disconnected sign
			if ( imageView instanceof DecoratedImageView && iconSource instanceof INServer ) {
				 DecoratedImageView dView = (DecoratedImageView) imageView;

				// Reachable servers get the connected badge. Unreachable servers with no service
				// id get no badge, and those with a service id get the disconnected badge.
				if ( NodeBrowser.isReachable(iconSource) ) {
					dView.setDecorator(connectedDecorator);
				} else if (iconSource.getServiceId()==null) {
					dView.setDecorator(null);
				} else {
					dView.setDecorator(disconnectedDecorator);
				}
			}
		}
		else 
            TypeChecks.throwUnexpectedValue("node", iconSource);
		
		logger.exiting(className, "setImage(node, imageView)");
	}

}
