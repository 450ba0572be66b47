/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model;

/**
 * A person with a role, as in upnp:artist role="Composer".
 */
public class PersonWithRole extends Person {

    private String role;

    public PersonWithRole() {
    }

    public PersonWithRole(String name, String role) {
        super(name);
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
