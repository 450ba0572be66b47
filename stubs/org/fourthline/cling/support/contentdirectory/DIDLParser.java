/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.contentdirectory;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.DIDLObject.Property;
import org.fourthline.cling.support.model.Person;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.container.MovieGenre;
import org.fourthline.cling.support.model.container.MusicAlbum;
import org.fourthline.cling.support.model.container.MusicArtist;
import org.fourthline.cling.support.model.container.MusicGenre;
import org.fourthline.cling.support.model.container.PhotoAlbum;
import org.fourthline.cling.support.model.container.PlaylistContainer;
import org.fourthline.cling.support.model.container.StorageFolder;
import org.fourthline.cling.support.model.container.StorageSystem;
import org.fourthline.cling.support.model.container.StorageVolume;
import org.fourthline.cling.support.model.item.AudioBook;
import org.fourthline.cling.support.model.item.AudioBroadcast;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.Movie;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.fourthline.cling.support.model.item.MusicVideoClip;
import org.fourthline.cling.support.model.item.Photo;
import org.fourthline.cling.support.model.item.PlaylistItem;
import org.fourthline.cling.support.model.item.VideoBroadcast;
import org.fourthline.cling.support.model.item.VideoItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Writes and reads DIDL-Lite documents. The upnp:class of each object picks its model class (an
 * unknown class falls back to its nearest known parent class); dc:title, dc:creator, res and the
 * properties of DIDLObject.Property are read and written, other elements are skipped.
 */
public class DIDLParser {

    public static final String DIDL_NS = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    public static final String DC_NS = "http://purl.org/dc/elements/1.1/";
    public static final String UPNP_NS = "urn:schemas-upnp-org:metadata-1-0/upnp/";

    private static final Map<String, Class<? extends DIDLObject>> CLASSES = new LinkedHashMap<String, Class<? extends DIDLObject>>();
    private static final Map<String, Class<? extends Property>> PROPERTIES = new LinkedHashMap<String, Class<? extends Property>>();
    private static final Map<Class<? extends Property>, Class<?>> VALUE_TYPES = new LinkedHashMap<Class<? extends Property>, Class<?>>();

    static {
        CLASSES.put("object.item", Item.class);
        CLASSES.put("object.item.audioItem", AudioItem.class);
        CLASSES.put("object.item.audioItem.musicTrack", MusicTrack.class);
        CLASSES.put("object.item.audioItem.audioBook", AudioBook.class);
        CLASSES.put("object.item.audioItem.audioBroadcast", AudioBroadcast.class);
        CLASSES.put("object.item.videoItem", VideoItem.class);
        CLASSES.put("object.item.videoItem.movie", Movie.class);
        CLASSES.put("object.item.videoItem.musicVideoClip", MusicVideoClip.class);
        CLASSES.put("object.item.videoItem.videoBroadcast", VideoBroadcast.class);
        CLASSES.put("object.item.imageItem", ImageItem.class);
        CLASSES.put("object.item.imageItem.photo", Photo.class);
        CLASSES.put("object.item.playlistItem", PlaylistItem.class);
        CLASSES.put("object.container", Container.class);
        CLASSES.put("object.container.storageFolder", StorageFolder.class);
        CLASSES.put("object.container.storageSystem", StorageSystem.class);
        CLASSES.put("object.container.storageVolume", StorageVolume.class);
        CLASSES.put("object.container.album.musicAlbum", MusicAlbum.class);
        CLASSES.put("object.container.album.photoAlbum", PhotoAlbum.class);
        CLASSES.put("object.container.person.musicArtist", MusicArtist.class);
        CLASSES.put("object.container.genre.musicGenre", MusicGenre.class);
        CLASSES.put("object.container.genre.movieGenre", MovieGenre.class);
        CLASSES.put("object.container.playlistContainer", PlaylistContainer.class);

        // Only the property elements registered here are read or written. Cling's own DIDLParser
        // also handles more DIDL-Lite content, such as desc metadata elements and further upnp
        // properties like upnp:longDescription. This stub skips those elements when parsing and
        // never writes them.
        property("upnp:albumArtURI", Property.UPNP.ALBUM_ART_URI.class, URI.class);
        property("upnp:genre", Property.UPNP.GENRE.class, String.class);
        property("upnp:album", Property.UPNP.ALBUM.class, String.class);
        property("upnp:artist", Property.UPNP.ARTIST.class, PersonWithRole.class);
        property("upnp:actor", Property.UPNP.ACTOR.class, PersonWithRole.class);
        property("upnp:director", Property.UPNP.DIRECTOR.class, Person.class);
        property("upnp:producer", Property.UPNP.PRODUCER.class, Person.class);
        property("upnp:originalTrackNumber", Property.UPNP.ORIGINAL_TRACK_NUMBER.class, Integer.class);
        property("upnp:radioStationID", Property.UPNP.RADIO_STATION_ID.class, String.class);
        property("upnp:radioBand", Property.UPNP.RADIO_BAND.class, String.class);
        property("upnp:channelNr", Property.UPNP.CHANNEL_NR.class, Integer.class);
        property("dc:date", Property.DC.DATE.class, String.class);
        property("dc:description", Property.DC.DESCRIPTION.class, String.class);
        property("dc:publisher", Property.DC.PUBLISHER.class, Person.class);
        property("dc:contributor", Property.DC.CONTRIBUTOR.class, Person.class);
    }

    private static void property(String element, Class<? extends Property> propertyClass, Class<?> valueType) {
        PROPERTIES.put(element, propertyClass);
        VALUE_TYPES.put(propertyClass, valueType);
    }

    /*
     * WRITING
     */

    public String generate(DIDLContent content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"").append(DIDL_NS).append("\" xmlns:dc=\"").append(DC_NS)
                .append("\" xmlns:upnp=\"").append(UPNP_NS).append("\">");
        for (Container container : content.getContainers()) {
            appendObject(sb, "container", container);
        }
        for (Item item : content.getItems()) {
            appendObject(sb, "item", item);
        }
        sb.append("</DIDL-Lite>");
        return sb.toString();
    }

    private void appendObject(StringBuilder sb, String element, DIDLObject object) {
        sb.append('<').append(element);
        attribute(sb, "id", object.getId());
        attribute(sb, "parentID", object.getParentID());
        attribute(sb, "restricted", object.isRestricted() ? "1" : "0");
        if (object instanceof Container) {
            attribute(sb, "childCount", ((Container) object).getChildCount());
        }
        sb.append('>');
        text(sb, "dc:title", object.getTitle(), null);
        text(sb, "dc:creator", object.getCreator(), null);
        text(sb, "upnp:class", upnpClassOf(object.getClass()), null);
        for (Property property : object.getProperties()) {
            String name = elementOf(property.getClass());
            if (name == null) continue;
            Object value = property.getValue();
            String role = value instanceof PersonWithRole ? ((PersonWithRole) value).getRole() : null;
            text(sb, name, value instanceof Person ? ((Person) value).getName() : value, role);
        }
        for (Res res : object.getResources()) {
            sb.append("<res");
            attribute(sb, "protocolInfo", res.getProtocolInfo());
            attribute(sb, "size", res.getSize());
            attribute(sb, "duration", res.getDuration());
            attribute(sb, "bitrate", res.getBitrate());
            attribute(sb, "sampleFrequency", res.getSampleFrequency());
            attribute(sb, "bitsPerSample", res.getBitsPerSample());
            attribute(sb, "nrAudioChannels", res.getNrAudioChannels());
            attribute(sb, "colorDepth", res.getColorDepth());
            attribute(sb, "resolution", res.getResolution());
            sb.append('>').append(escape(res.getValue())).append("</res>");
        }
        sb.append("</").append(element).append('>');
    }

    private static String upnpClassOf(Class<?> type) {
        for (Map.Entry<String, Class<? extends DIDLObject>> entry : CLASSES.entrySet()) {
            if (entry.getValue() == type) return entry.getKey();
        }
        return Container.class.isAssignableFrom(type) ? "object.container" : "object.item";
    }

    private static String elementOf(Class<?> propertyClass) {
        for (Map.Entry<String, Class<? extends Property>> entry : PROPERTIES.entrySet()) {
            if (entry.getValue() == propertyClass) return entry.getKey();
        }
        return null;
    }

    private static void attribute(StringBuilder sb, String name, Object value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
        }
    }

    private static void text(StringBuilder sb, String element, Object value, String role) {
        if (value != null) {
            sb.append('<').append(element);
            attribute(sb, "role", role);
            sb.append('>').append(escape(value.toString())).append("</").append(element).append('>');
        }
    }

    public static String escape(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /*
     * READING
     */

    /**
     * Throws for text that is not a DIDL-Lite document.
     */
    public DIDLContent parse(String xml) throws Exception {
        if (xml == null) {
            throw new IllegalArgumentException("No DIDL-Lite result");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element root = document.getDocumentElement();
        if (!"DIDL-Lite".equals(localName(root))) {
            throw new IllegalArgumentException("Not a DIDL-Lite document: " + localName(root));
        }
        DIDLContent content = new DIDLContent();
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            Element element = (Element) node;
            if ("container".equals(localName(element))) {
                Container container = (Container) readObject(element, Container.class);
                String childCount = element.getAttribute("childCount");
                if (childCount.length() > 0) {
                    container.setChildCount(Integer.valueOf(childCount.trim()));
                }
                content.addContainer(container);
            } else if ("item".equals(localName(element))) {
                content.addItem((Item) readObject(element, Item.class));
            }
        }
        return content;
    }

    private DIDLObject readObject(Element element, Class<? extends DIDLObject> base) throws Exception {
        String upnpClass = null;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && UPNP_NS.equals(child.getNamespaceURI())
                    && "class".equals(localName(child))) {
                upnpClass = child.getTextContent().trim();
            }
        }
        DIDLObject object = modelClassOf(upnpClass, base).newInstance();
        object.setId(element.getAttribute("id"));
        object.setParentID(element.hasAttribute("parentID") ? element.getAttribute("parentID") : null);
        String restricted = element.getAttribute("restricted");
        object.setRestricted("1".equals(restricted) || "true".equalsIgnoreCase(restricted));
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            Element childElement = (Element) child;
            String ns = child.getNamespaceURI();
            String name = localName(child);
            String text = child.getTextContent().trim();
            if (DC_NS.equals(ns) && "title".equals(name)) {
                object.setTitle(text);
            } else if (DC_NS.equals(ns) && "creator".equals(name)) {
                object.setCreator(text);
            } else if ("res".equals(name) && (ns == null || DIDL_NS.equals(ns))) {
                object.addResource(readRes(childElement, text));
            } else {
                String prefix = DC_NS.equals(ns) ? "dc:" : UPNP_NS.equals(ns) ? "upnp:" : null;
                Class<? extends Property> propertyClass = prefix != null ? PROPERTIES.get(prefix + name) : null;
                if (propertyClass != null && text.length() > 0) {
                    object.addProperty(newProperty(propertyClass, text, childElement.getAttribute("role")));
                }
            }
        }
        return object;
    }

    private static Class<? extends DIDLObject> modelClassOf(String upnpClass, Class<? extends DIDLObject> base) {
        String name = upnpClass;
        while (name != null && name.length() > 0) {
            Class<? extends DIDLObject> type = CLASSES.get(name);
            if (type != null && base.isAssignableFrom(type)) {
                return type;
            }
            int dot = name.lastIndexOf('.');
            name = dot > 0 ? name.substring(0, dot) : null;
        }
        return base;
    }

    private static Res readRes(Element element, String value) {
        Res res = new Res();
        res.setValue(value);
        if (element.hasAttribute("protocolInfo")) res.setProtocolInfo(new ProtocolInfo(element.getAttribute("protocolInfo")));
        res.setSize(longAttribute(element, "size"));
        res.setDuration(element.hasAttribute("duration") ? element.getAttribute("duration") : null);
        res.setBitrate(longAttribute(element, "bitrate"));
        res.setSampleFrequency(longAttribute(element, "sampleFrequency"));
        res.setBitsPerSample(longAttribute(element, "bitsPerSample"));
        res.setNrAudioChannels(longAttribute(element, "nrAudioChannels"));
        res.setColorDepth(longAttribute(element, "colorDepth"));
        res.setResolution(element.hasAttribute("resolution") ? element.getAttribute("resolution") : null);
        return res;
    }

    /**
     * Null when the attribute is missing or not a number.
     */
    private static Long longAttribute(Element element, String name) {
        if (!element.hasAttribute(name)) return null;
        try {
            return Long.valueOf(element.getAttribute(name).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Property newProperty(Class<? extends Property> propertyClass, String text, String role) throws Exception {
        Class<?> valueType = VALUE_TYPES.get(propertyClass);
        Object value;
        if (valueType == URI.class) {
            value = URI.create(text);
        } else if (valueType == Integer.class) {
            try {
                value = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (valueType == PersonWithRole.class) {
            value = new PersonWithRole(text, role.length() > 0 ? role : null);
        } else if (valueType == Person.class) {
            value = new Person(text);
        } else {
            value = text;
        }
        Constructor<? extends Property> constructor = propertyClass.getConstructor(valueType);
        return constructor.newInstance(value);
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
