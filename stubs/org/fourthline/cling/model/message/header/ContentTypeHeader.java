/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.message.header;

import org.seamless.util.MimeType;

/**
 * Content-Type header, parsed into a MimeType.
 */
public class ContentTypeHeader extends UpnpHeader<MimeType> {

    public ContentTypeHeader(String s) {
        setValue(MimeType.valueOf(s));
    }
}
