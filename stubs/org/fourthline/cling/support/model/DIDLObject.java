/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DIDL-Lite objects (items and containers): id, parent id, title, creator, resources
 * and the other metadata as a list of properties.
 */
public abstract class DIDLObject {

    /**
     * One metadata element (upnp:genre, dc:date...). Its descriptor name is the element name
     * without prefix.
     */
    public static abstract class Property<V> {

        private V value;
        private String descriptorName;

        protected Property() {
        }

        protected Property(V value, String descriptorName) {
            this.value = value;
            this.descriptorName = descriptorName;
        }

        public V getValue() {
            return value;
        }

        public void setValue(V value) {
            this.value = value;
        }

        public String getDescriptorName() {
            return descriptorName;
        }

        @Override
        public String toString() {
            return getDescriptorName() + "=" + getValue();
        }

        /**
         * Properties of the urn:schemas-upnp-org:metadata-1-0/upnp/ namespace.
         */
        public static class UPNP {

            public static class ALBUM_ART_URI extends Property<URI> {
                /**
                 * In this stub every no-argument constructor of these property classes leaves the
                 * descriptor name null. In Cling the no-argument constructor passes on to the
                 * one-argument one, so it also gets its element name, such as "albumArtURI".
                 */
                public ALBUM_ART_URI() {
                }

                public ALBUM_ART_URI(URI value) {
                    super(value, "albumArtURI");
                }
            }

            public static class GENRE extends Property<String> {
                public GENRE() {
                }

                public GENRE(String value) {
                    super(value, "genre");
                }
            }

            public static class ALBUM extends Property<String> {
                public ALBUM() {
                }

                public ALBUM(String value) {
                    super(value, "album");
                }
            }

            public static class ARTIST extends Property<PersonWithRole> {
                public ARTIST() {
                }

                public ARTIST(PersonWithRole value) {
                    super(value, "artist");
                }
            }

            public static class ACTOR extends Property<PersonWithRole> {
                public ACTOR() {
                }

                public ACTOR(PersonWithRole value) {
                    super(value, "actor");
                }
            }

            public static class DIRECTOR extends Property<Person> {
                public DIRECTOR() {
                }

                public DIRECTOR(Person value) {
                    super(value, "director");
                }
            }

            public static class PRODUCER extends Property<Person> {
                public PRODUCER() {
                }

                public PRODUCER(Person value) {
                    super(value, "producer");
                }
            }

            public static class ORIGINAL_TRACK_NUMBER extends Property<Integer> {
                public ORIGINAL_TRACK_NUMBER() {
                }

                public ORIGINAL_TRACK_NUMBER(Integer value) {
                    super(value, "originalTrackNumber");
                }
            }

            public static class RADIO_STATION_ID extends Property<String> {
                public RADIO_STATION_ID() {
                }

                public RADIO_STATION_ID(String value) {
                    super(value, "radioStationID");
                }
            }

            public static class RADIO_BAND extends Property<String> {
                public RADIO_BAND() {
                }

                public RADIO_BAND(String value) {
                    super(value, "radioBand");
                }
            }

            public static class CHANNEL_NR extends Property<Integer> {
                public CHANNEL_NR() {
                }

                public CHANNEL_NR(Integer value) {
                    super(value, "channelNr");
                }
            }
        }

        /**
         * Properties of the Dublin Core namespace (http://purl.org/dc/elements/1.1/).
         */
        public static class DC {

            public static class DATE extends Property<String> {
                public DATE() {
                }

                public DATE(String value) {
                    super(value, "date");
                }
            }

            public static class DESCRIPTION extends Property<String> {
                public DESCRIPTION() {
                }

                public DESCRIPTION(String value) {
                    super(value, "description");
                }
            }

            public static class PUBLISHER extends Property<Person> {
                public PUBLISHER() {
                }

                public PUBLISHER(Person value) {
                    super(value, "publisher");
                }
            }

            public static class CONTRIBUTOR extends Property<Person> {
                public CONTRIBUTOR() {
                }

                public CONTRIBUTOR(Person value) {
                    super(value, "contributor");
                }
            }
        }
    }

    protected String id;
    protected String parentID;
    protected String title;
    protected String creator;
    protected boolean restricted = true;
    protected List<Res> resources = new ArrayList<Res>();
    protected List<Property> properties = new ArrayList<Property>();

    protected DIDLObject() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public List<Res> getResources() {
        return resources;
    }

    public DIDLObject addResource(Res resource) {
        resources.add(resource);
        return this;
    }

    /**
     * Null when the object has no resource.
     */
    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public DIDLObject addProperty(Property property) {
        // This stub drops a property whose value is null without any notice. Cling adds any
        // property that is not null, even when its value is null.
        if (property != null && property.getValue() != null) {
            properties.add(property);
        }
        return this;
    }

    /**
     * The first property of this class, or null.
     */
    public <P extends Property> P getFirstProperty(Class<P> propertyClass) {
        for (Property property : properties) {
            if (propertyClass.isInstance(property)) {
                return propertyClass.cast(property);
            }
        }
        return null;
    }

    /**
     * The value of the first property of this class, or null.
     */
    @SuppressWarnings("unchecked")
    public <V> V getFirstPropertyValue(Class<? extends Property<V>> propertyClass) {
        Property property = getFirstProperty(propertyClass);
        return property == null ? null : (V) property.getValue();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") id: " + id + ", title: " + title;
    }
}
