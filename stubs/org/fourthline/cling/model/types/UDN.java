/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.types;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unique device name, "uuid:" followed by the identifier.
 */
public class UDN {

    private String identifierString;

    protected UDN() {
    }

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    /**
     * The same name always gives the same UDN, so a device keeps its identity across runs.
     */
    public static UDN fromName(String name) {
        return new UDN(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString());
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && String.valueOf(identifierString).equals(String.valueOf(((UDN) o).identifierString));
    }

    @Override
    public int hashCode() {
        return String.valueOf(identifierString).hashCode();
    }

    @Override
    public String toString() {
        return "uuid:" + identifierString;
    }
}
