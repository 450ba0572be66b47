/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.fourthline.cling.model.message.header.UpnpHeader;

/**
 * The headers of a message that the model knows, by type.
 */
public class UpnpHeaders {

    private final Map<UpnpHeader.Type, List<UpnpHeader>> headers = new LinkedHashMap<UpnpHeader.Type, List<UpnpHeader>>();

    public void add(UpnpHeader.Type type, UpnpHeader header) {
        List<UpnpHeader> list = headers.get(type);
        if (list == null) {
            list = new ArrayList<UpnpHeader>();
            headers.put(type, list);
        }
        list.add(header);
    }

    /**
     * The first header of this type that is of the given class, or null.
     */
    public <H extends UpnpHeader> H getFirstHeader(UpnpHeader.Type type, Class<H> subtype) {
        List<UpnpHeader> list = headers.get(type);
        if (list != null) {
            for (UpnpHeader header : list) {
                if (subtype.isInstance(header)) {
                    return subtype.cast(header);
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
