/*
 * Builds an ACTION_VIEW intent so another app can open a media file, with the file's URI as the
 * data and its format string as the MIME type.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.content.Intent;
import android.net.Uri;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.util.logging.Logger;

import unnamed.Checks;

public class MediaIntents {

	private static String logTag = MediaIntents.class.getName();
	private static Logger logger = Logger.getLogger(logTag);

	public static Intent createPlayIntent(MediaFile mediaFile) {
		// A null file fails here, before any logging or URI parsing.
		Checks.checkNotNull("mediaFile", mediaFile);

		logger.entering(logTag, "createPlayIntent(mediaFile)", mediaFile);

		String contentType = mediaFile.getFormat();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(mediaFile.getURI()), contentType);

		logger.exiting(logTag, "createPlayIntent(mediaFile)", intent);

		return intent;
	}
}
