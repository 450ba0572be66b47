/*
 * Stand-in for the seamless utility library (org.seamless.util), which no package registry serves.
 * Written from the app's callers: only the members they use.
 */
package org.seamless.util;

import java.util.Locale;

/**
 * A MIME type such as image/jpeg; parameters after ';' are kept as text.
 */
public class MimeType {

    private String type;
    private String subtype;
    private String parameters;

    public MimeType(String type, String subtype, String parameters) {
        this.type = type;
        this.subtype = subtype;
        this.parameters = parameters;
    }

    /**
     * Parses "type/subtype[;params]". Throws IllegalArgumentException for text without a '/'.
     */
    public static MimeType valueOf(String s) {
        if (s == null) throw new IllegalArgumentException("No MIME type");
        String params = null;
        int semicolon = s.indexOf(';');
        if (semicolon >= 0) {
            params = s.substring(semicolon + 1).trim();
            s = s.substring(0, semicolon);
        }
        int slash = s.indexOf('/');
        if (slash <= 0 || slash == s.length() - 1) throw new IllegalArgumentException("Not a MIME type: " + s);
        return new MimeType(s.substring(0, slash).trim().toLowerCase(Locale.ROOT),
                s.substring(slash + 1).trim().toLowerCase(Locale.ROOT), params);
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype + (parameters != null && parameters.length() > 0 ? ";" + parameters : "");
    }
}
