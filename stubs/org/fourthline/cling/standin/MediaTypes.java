/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The media types the stand-in server lists, by file extension.
 */
final class MediaTypes {

    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        TYPES.put("wav", "audio/wav");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("ogg", "audio/ogg");
        TYPES.put("flac", "audio/flac");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("avi", "video/x-msvideo");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("mkv", "video/x-matroska");
        TYPES.put("3gp", "video/3gpp");
    }

    private MediaTypes() {
    }

    /**
     * Null for a file that is not audio, image or video.
     */
    static String mimeTypeOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
