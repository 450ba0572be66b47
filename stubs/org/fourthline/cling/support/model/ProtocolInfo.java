/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model;

/**
 * A res@protocolInfo value: protocol:network:contentFormat:additionalInfo, such as
 * "http-get:*:audio/wav:*".
 */
public class ProtocolInfo {

    private String protocol = "http-get";
    private String network = "*";
    private String contentFormat = "*";
    private String additionalInfo = "*";

    /**
     * Missing fields stay "*".
     */
    public ProtocolInfo(String s) {
        if (s == null) return;
        String[] fields = s.trim().split(":", 4);
        if (fields.length > 0 && fields[0].length() > 0) protocol = fields[0];
        if (fields.length > 1 && fields[1].length() > 0) network = fields[1];
        if (fields.length > 2 && fields[2].length() > 0) contentFormat = fields[2];
        if (fields.length > 3 && fields[3].length() > 0) additionalInfo = fields[3];
    }

    public String getContentFormat() {
        return contentFormat;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}
