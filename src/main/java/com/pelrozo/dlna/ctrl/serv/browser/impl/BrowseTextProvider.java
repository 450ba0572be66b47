/*
 * Turns nodes of a media-server browse tree into display strings and property lists.
 * BrowseTextProvider maps the exact runtime class of a node's DIDL item to a Presenter. For nodes
 * that are neither MediaFile nor MediaFolder, it maps the class of the node itself. Each public
 * text getter looks up that presenter and asks it for one of five strings, and every string except
 * the title is cleaned by nullIfUnknown. Item presenters try a second attribute when the first is
 * missing or placeholder text, adding to the shared static fallbackCount when they do;
 * getPresenter resets that counter to 1 on every lookup. Static helpers build format, resolution,
 * size, encoding and audio-quality text from the item's first resource.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import android.util.Pair;

import com.pelrozo.dlna.ctrl.presenter.TimeFormat;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.support.model.DIDLObject.Property;
import org.fourthline.cling.support.model.Person;
import org.fourthline.cling.support.model.PersonWithRole;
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

import unnamed.Binder2;

/**
 * One instance holds a full presenter table built in its constructor. The presenters are inner
 * classes tied to that instance, but fallbackCount is static and so is shared by every instance
 * and every presenter.
 */
public final class BrowseTextProvider {
    /**
     * Item presenters increment this when they replace a missing or placeholder attribute with
     * another one. After a text getter returns, it holds 1 plus the number of fallbacks that
     * getter's presenter made, because getPresenter sets it back to 1 first.
     */
    public static int fallbackCount;
    private String className = getClass().getName();
    /**
     * The entering and exiting calls below log at FINER through this logger, so they only show
     * when the class's logger is set to FINER or lower.
     */
    private Logger logger = Logger.getLogger(className);
    /**
     * Keyed on exact Class objects, so a lookup does not walk up the class hierarchy. An item
     * whose class is a subclass not registered here does not inherit its parent's presenter and
     * gets DefaultPresenter instead.
     */
    private Map<Class, Presenter> presenters = new HashMap<>();

    static {
        // Counts fallbacks to secondary attributes; reset on each presenter lookup
        fallbackCount = 1;
    }

    /**
     * Registers subclasses such as MusicTrack, AudioBook and Movie separately from AudioItem and
     * VideoItem, because getPresenter matches only the exact class and each needs its own entry to
     * get its own presenter.
     */
    public BrowseTextProvider() {
        presenters.put(AudioItem.class, new AudioItemPresenter());
        presenters.put(MusicTrack.class, new MusicTrackPresenter());
        presenters.put(AudioBook.class, new AudioBookPresenter());
        presenters.put(AudioBroadcast.class, new AudioBroadcastPresenter());

        presenters.put(VideoItem.class, new VideoItemPresenter());
        presenters.put(Movie.class, new MoviePresenter());
        presenters.put(MusicVideoClip.class, new MusicVideoPresenter());
        presenters.put(VideoBroadcast.class, new VideoBroadcastPresenter());

        presenters.put(ImageItem.class, new ImagePresenter());
        presenters.put(Photo.class, new PhotoPresenter());

        presenters.put(PlaylistItem.class, new PlaylistPresenter());

        // Keyed by the class of the service node itself, not an item's class, so it is reached
        // through the final branch of getPresenter, where neither MediaFile nor MediaFolder
        // matches.
        presenters.put(ContentDirectoryService.class, new ContentDirectoryPresenter());
        presenters.put(MusicAlbum.class, new MusicAlbumPresenter());
        presenters.put(MusicArtist.class, new MusicArtistPresenter());
        // Plain ContainerPresenter entries give a title from the container name and a "(n)" child
        // count, with no subtitle or second line. Its getTitle casts the node to INContainer, so
        // any class mapped to it must belong to a node that implements INContainer.
        presenters.put(MusicGenre.class, new ContainerPresenter());

        presenters.put(PhotoAlbum.class, new PhotoAlbumPresenter());
        presenters.put(MovieGenre.class, new ContainerPresenter());

        presenters.put(StorageFolder.class, new StorageFolderPresenter());
        presenters.put(PlaylistContainer.class, new ContainerPresenter());

        presenters.put(StorageSystem.class, new ContainerPresenter());
        presenters.put(StorageVolume.class, new ContainerPresenter());

        presenters.put(Container.class, new ContainerPresenter());

        // These two are looked up like any other key. The class a node presents must equal one of
        // them exactly to reach ContainerPresenter.
        presenters.put(RecentlyPlayedFolder.class, new ContainerPresenter());
        presenters.put(RecentByServer.class, new ContainerPresenter());

        // Fallback slot used by getPresenter. getClass() never returns an interface, so no node
        // class can collide with this key.
        presenters.put(Presenter.class, new DefaultPresenter());
        // HashMap permits a single null key. This entry answers a lookup with a null class, and
        // its presenter returns null for every one of the five strings.
        presenters.put(null, new EmptyPresenter());

        logger.log(Level.FINE, "Object constructed : ", this);
    }

    /**
     * Chooses the presenter for one node and resets fallbackCount. Each public getter calls it
     * once, so a counter value read after a getter covers only that getter's presenter call.
     */
    private Presenter getPresenter(BrowseNode node) {
        Presenter presenter;
        logger.entering(this.className, "getPresenter(node)", node);
        fallbackCount = 1;
        // For MediaFile and MediaFolder the key is the class of the wrapped DIDL item, so two
        // files with different item types, such as a MusicTrack and a Photo, get different
        // presenters even though both nodes are MediaFile.
        if (node instanceof MediaFile) {
            presenter = this.presenters.get(((MediaFile) node).getItem().getClass());
        } else if (node instanceof MediaFolder) {
            presenter = this.presenters.get(((MediaFolder) node).getItem().getClass());
        } else {
            presenter = this.presenters.get(node.getClass());
        }
        // Falls back to the entry stored under the Presenter interface. An item of a class missing
        // from the map, such as Cling's TextItem, therefore gets DefaultPresenter and shows its
        // fully qualified class name as its title.
        if (presenter == null) {
            presenter = this.presenters.get(Presenter.class);
        }
        this.logger.exiting(this.className, "getPresenter(node)", presenter);
        return presenter;
    }

    /**
     * Unlike the other four getters, this returns the presenter's title without passing it through
     * nullIfUnknown. A title such as "Unknown" or one padded with spaces is shown as is.
     */
    public final String getTitle(BrowseNode node) {
        this.logger.entering(this.className, "getTitle(node)", node);
        if (node instanceof MediaFile) {
            // Logging the concrete item class at FINE helps tell which class was looked up in the
            // presenter map when a title comes out as a class name.
            this.logger.log(Level.FINE, "Item class ", ((MediaFile) node).getItem().getClass().getName());
        }
        String title = getPresenter(node).getTitle(node);
        this.logger.exiting(this.className, "getTitle(node)", title);
        return title;
    }

    public final String getSubtitle(BrowseNode node) {
        this.logger.entering(this.className, "getAttr1(node)", node);
        // Routes the result through nullIfUnknown, so blank text, "?", or any text containing
        // "unknown" in any letter case becomes null. Surviving text comes back trimmed.
        String attr1 = nullIfUnknown(getPresenter(node).getSubtitle(node));
        this.logger.exiting(this.className, "getAttr1(node)", attr1);
        return attr1;
    }

    public final String getSecondLine(BrowseNode node) {
        this.logger.entering(this.className, "getAttr2(node)", node);
        String attr2 = nullIfUnknown(getPresenter(node).getSecondLine(node));
        this.logger.exiting(this.className, "getAttr2(node)");
        return attr2;
    }

    public final String getDetailText(BrowseNode node) {
        this.logger.entering(this.className, "getAttrA(node)", node);
        // Container presenters return "" here, and nullIfUnknown turns that into null. A caller
        // therefore receives null rather than an empty string for containers without detail text.
        String attrA = nullIfUnknown(getPresenter(node).getDetailText(node));
        this.logger.exiting(this.className, "getAttrA(node)", attrA);
        return attrA;
    }

    public final String getExtraText(BrowseNode node) {
        this.logger.entering(this.className, "getAttrB(node)", node);
        // Item presenters mostly return getDuration or a date here. getDuration gives "" when the
        // item has no resource, and that also becomes null after nullIfUnknown.
        String attrB = nullIfUnknown(getPresenter(node).getExtraText(node));
        this.logger.exiting(this.className, "getAttrB(node)");
        return attrB;
    }

    /**
     * Builds name/value pairs for a details view. Resource-derived entries come first, in the
     * fixed order below, followed by the item's own DIDL properties. For any node that is not a
     * MediaFile, or whose item is null, the result is an empty list.
     */
    public final List<Pair<String, String>> getProperties(BrowseNode node) {
        List<Pair<String, String>> properties = new ArrayList<>();
        List<Property> injections = new ArrayList<>();
        if (node instanceof MediaFile) {
            Item item = ((MediaFile) node).getItem();
            if (item != null) {
                Res resource = item.getFirstResource();

                // The content format comes from the first resource's protocol info, for example
                // "audio/mpeg". addProperty skips any attribute whose value is null, so absent
                // attributes add no row.
                addProperty(injections, "Format", resource.getProtocolInfo().getContentFormat());
                String encoding = Binder2.getEncoding(resource);
                // In protocol info a "*" field is a wildcard, so it carries no real encoding name
                // and is left out of the list.
                if (!"*".equals(encoding)) {
                    addProperty(injections, "Encoding", encoding);
                }

                // These numeric resource attributes pass through createNumericProperty. A sample
                // frequency of 44100 appears as "44K", and 16 bits per sample stays "16".
                addProperty(injections, "Sample frequency", resource.getSampleFrequency());
                addProperty(injections, "Bit per sample", resource.getBitsPerSample());
                addProperty(injections, "Audio channel number", resource.getNrAudioChannels());

                addProperty(injections, "Bitrate", resource.getBitrate());
                addProperty(injections, "Color depth", resource.getColorDepth());
                addProperty(injections, "Resolution", resource.getResolution());
                addProperty(injections, "Duration ", resource.getDuration());
                // The size uses decimal division here. 5,242,880 bytes gives kilo = 5242, which is
                // above 1024, so the row shows "5M". getSizeText divides by 1024 instead and shows
                // the same size as "5.00M".
                addProperty(injections, "Size", resource.getSize());
            }
        }
        // The resource rows are added before the item's properties so that format and technical
        // data head the list.
        for (Property property : injections) {
            properties.add(new Pair<>(property.getDescriptorName(), property.getValue().toString()));
        }
        for (Property property : getValidProperties(node)) {
            properties.add(new Pair<>(property.getDescriptorName(), property.getValue().toString()));
        }
        return properties;
    }

    /**
     * Collects the item's DIDL properties whose string value survives nullIfUnknown. Placeholders
     * such as "Unknown Artist" or "?" are dropped, so they do not appear as rows.
     */
    private static List<Property> getValidProperties(BrowseNode node) {
        List<Property> properties = new ArrayList<>();
        if (node instanceof MediaFile) {
            Item item = ((MediaFile) node).getItem();
            if (item != null) {
                for (Property property : item.getProperties()) {
                    if (nullIfUnknown(property.getValue().toString()) != null) {
                        properties.add(property);
                    }
                }
            }
        }
        return properties;
    }

    /**
     * Wraps one attribute as a NamedProperty and appends it to the given list, doing nothing when
     * the value is null. Long and Integer values are shortened; any other type, including other
     * Number types, is shown via toString.
     */
    private NamedProperty addProperty(List<Property> properties, String descriptorName, Object value) {
        NamedProperty namedProperty = null;
        if (value != null) {
            if (value instanceof Long) {
                namedProperty = createNumericProperty(((Long) value).longValue(), descriptorName);
            } else if (value instanceof Integer) {
                namedProperty = createNumericProperty(((Integer) value).intValue(), descriptorName);
            } else {
                namedProperty = new NamedProperty(value.toString(), descriptorName);
            }
            properties.add(namedProperty);
        }
        return namedProperty;
    }

    // Values above 1024 are shortened with a K or M suffix
    private static NamedProperty createNumericProperty(long value, String descriptorName) {
        NamedProperty namedProperty;
        // Worked values: 1024 stays "1024"; 1025 gives kilo 1, so "1K"; 44100 gives "44K".
        // 1,024,999 gives kilo 1024, which is not above 1024, so "1024K"; 1,025,000 gives kilo
        // 1025, so "1M". Division is integer, so 1,999,999 gives "1M".
        if (value > 1024) {
            long kilo = value / 1000;
            if (kilo > 1024) {
                namedProperty = new NamedProperty(kilo / 1000 + "M", descriptorName);
            } else {
                namedProperty = new NamedProperty(kilo + "K", descriptorName);
            }
        } else {
            namedProperty = new NamedProperty(Long.toString(value), descriptorName);
        }
        return namedProperty;
    }

    /**
     * Normalizes server text that means "no value". It returns null for null, whitespace-only,
     * "?", or any text containing "unknown" in any case, for example "Artist Unknown" or
     * "UNKNOWN". Otherwise it returns the trimmed text, so " Jazz " becomes "Jazz". Presenters
     * call it to decide whether to try a second attribute.
     */
    protected static String nullIfUnknown(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (t.length() == 0 || t.equals("?") || t.toLowerCase().indexOf("unknown") >= 0) {
            return null;
        }
        return t;
    }

    /**
     * Catching NullPointerException lets an item without a first resource, or a resource without
     * protocol info, yield null, and the line builders then leave the format out.
     */
    private static String getFormat(Item item) {
        String format = null;
        try {
            format = item.getFirstResource().getProtocolInfo().getContentFormat();
        } catch (NullPointerException e) {
        }
        return format;
    }

    /**
     * Returns null both when the resource chain is missing and when the encoding is the "*"
     * wildcard, so callers treat the two cases the same way.
     */
    private static String getEncoding(Item item) {
        String encoding = null;
        try {
            encoding = Binder2.getEncoding(item.getFirstResource());
            if ("*".equals(encoding)) {
                encoding = null;
            }
        } catch (NullPointerException e) {
        }
        return encoding;
    }

    /**
     * Joins format, resolution and size with two spaces, leaving out each part that is null. For
     * example "image/jpeg  1920x1080  2.50M". If the format is missing, the line starts with the
     * two-space separator. If all three are missing, it is "", which nullIfUnknown turns into
     * null.
     */
    public static String getInfoLine(Item item) {
        StringBuilder line = new StringBuilder();
        String format = getFormat(item);
        if (format != null) {
            line.append(format);
        }
        String dimension = getResolution(item);
        if (dimension != null) {
            line.append("  ").append(dimension);
        }
        String size = getSizeText(item);
        if (size != null) {
            line.append("  ").append(size);
        }
        return line.toString();
    }

    /**
     * Same as getInfoLine but with the encoding inserted after the format. Video presenters use it
     * for their detail text.
     */
    public static String getDetailLine(Item item) {
        StringBuilder line = new StringBuilder();
        String format = getFormat(item);
        if (format != null) {
            line.append(format);
        }
        String encoding = getEncoding(item);
        if (encoding != null) {
            line.append("  ").append(encoding);
        }
        String dimension = getResolution(item);
        if (dimension != null) {
            line.append("  ").append(dimension);
        }
        String size = getSizeText(item);
        if (size != null) {
            line.append("  ").append(size);
        }
        return line.toString();
    }

    /**
     * The resolution string is passed through as the resource stores it; no parsing or
     * reformatting is done.
     */
    private static String getResolution(Item item) {
        String resolution = null;
        try {
            resolution = item.getFirstResource().getResolution();
        } catch (NullPointerException e) {
        }
        return resolution;
    }

    /**
     * Uses binary units. Below 1024 it prints bytes, so 1023 gives "1023Bytes". From 1024 up to
     * and including 1,048,576 it prints whole kilobytes, so 1536 gives "1K" and 1,048,576 gives
     * "1024K". Above that it prints megabytes with two truncated decimals.
     */
    private static String getSizeText(Item item) {
        long size;
        String str = null;
        try {
            Long sizeVal = item.getFirstResource().getSize();
            if (sizeVal != null) {
                size = sizeVal.longValue();
                if (size < 1024) {
                    str = String.format("%dBytes", new Object[]{Long.valueOf(size)});
                } else if (size > 1048576) {
                    long mbyte = size / 1048576;
                    long rem = size % 1048576;
                    // The two decimals are the remainder scaled to hundredths and truncated. For
                    // 1,572,864 bytes, mbyte = 1 and rem = 524,288, so 100 × 524,288 / 1,048,576 =
                    // 50, giving "1.50M". For 1,100,000 bytes, rem = 51,424, which gives 4, so
                    // "1.04M".
                    str = String.format("%d.%02dM", new Object[]{Long.valueOf(mbyte), Long.valueOf((100 * rem) / 1048576)});
                } else {
                    str = String.format("%dK", new Object[]{Long.valueOf(size / 1024)});
                }
            }
        } catch (NullPointerException e) {
        }
        return str;
    }

    /**
     * Has three outcomes. It returns "" when the item has no first resource, null when the
     * resource has no duration, and otherwise the duration as shaped by TimeFormat.trimDuration.
     * The item itself must not be null, since there is no catch here.
     */
    public static String getDuration(Item item) {
        Res resource = item.getFirstResource();
        String duration = "";
        if (resource != null) {
            duration = resource.getDuration();
            if (duration != null) {
                duration = TimeFormat.trimDuration(duration);
            }
        }
        return duration;
    }

    /**
     * Joins format, encoding and audio quality with two spaces, leaving out missing parts. A
     * typical result is "audio/flac  96KHz/24bits". Audio and music-track presenters use it as
     * their detail text.
     */
    public static String getAudioLine(Item item) {
        StringBuilder line = new StringBuilder();
        String format = getFormat(item);
        if (format != null) {
            line.append(format);
        }
        String encoding = getEncoding(item);
        if (encoding != null) {
            line.append("  ").append(encoding);
        }
        String audiodesc = getAudioQuality(item);
        if (audiodesc != null) {
            line.append("  ").append(audiodesc);
        }
        return line.toString();
    }

    /**
     * Catches every exception, so an item with no resource, or any failure while reading it,
     * yields null rather than an error.
     */
    private static String getAudioQuality(Item item) {
        String quality = null;
        try {
            Res resource = item.getFirstResource();
            StringBuilder buf = new StringBuilder();
            Long freqVal = resource.getSampleFrequency();
            if (freqVal != null) {
                // The frequency is divided by 1000 with integer division, so 44100 Hz shows as
                // "44KHz" and 22050 as "22KHz". With 16 bits per sample as well, the result is
                // "44KHz/16bits". With bits alone, it is "/16bits".
                buf.append(freqVal.longValue() / 1000).append("KHz");
            }
            Long bpsVal = resource.getBitsPerSample();
            if (bpsVal != null) {
                buf.append("/").append(bpsVal).append("bits");
            }
            if (buf.length() != 0) {
                quality = buf.toString();
            }
        } catch (Exception e) {
        }
        return quality;
    }

    /**
     * A Property holding its own value and display name in plain fields, so getProperties can mix
     * these computed rows with the item's DIDL properties and read both through getDescriptorName
     * and getValue.
     */
    public static final class NamedProperty<V> extends Property<V> {
        private String descriptorName;
        private V value;

        /**
         * The argument order is value first, then name, which is the opposite of the
         * label-then-value order addProperty takes.
         */
        protected NamedProperty(V value, String descriptorName) {
            this.value = value;
            this.descriptorName = descriptorName;
        }

        @Override
        public final V getValue() {
            return this.value;
        }

        @Override
        public final void setValue(V v) {
            this.value = v;
        }

        @Override
        public final String getDescriptorName() {
            return this.descriptorName;
        }
    }

    /**
     * Registered only for the plain AudioItem class. castItem relies on getPresenter having chosen
     * this presenter from the item's exact class, so the casts to MediaFile and AudioItem match
     * the node it receives.
     */
    public final class AudioItemPresenter implements Presenter {
        private AudioItem castItem(BrowseNode node) {
            return (AudioItem) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            // Falls back from creator to first genre when the creator is a placeholder. This
            // presenter does not add to fallbackCount.
            String attr1 = castItem(node).getCreator();
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                attr1 = castItem(node).getFirstGenre();
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            return castItem(node).getDescription();
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getAudioLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return BrowseTextProvider.getDuration(castItem(node));
        }
    }

    /**
     * Subtitle is creator, else first contributor; second line is publisher, else producer. Each
     * replacement adds 1 to fallbackCount, so an audio book missing both creator and publisher
     * leaves it at 3 after getSubtitle or 2 after getSecondLine, counting each getter separately.
     */
    public final class AudioBookPresenter implements Presenter {
        private AudioBook castItem(BrowseNode node) {
            return (AudioBook) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = castItem(node).getCreator();
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person contributor = castItem(node).getFirstContributor();
                attr1 = contributor == null ? null : contributor.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            String attr2 = null;
            Person pub = castItem(node).getFirstPublisher();
            if (pub != null) {
                attr2 = pub.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                Person pro = castItem(node).getFirstProducer();
                attr2 = pro == null ? null : pro.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            // Puts genre and first contributor on one line separated by four spaces, for example
            // "Fiction    Jane Roe". With both missing, the four spaces trim to "" and
            // nullIfUnknown turns the detail into null.
            StringBuilder buf = new StringBuilder();
            AudioBook item = castItem(node);
            String genre = item.getFirstGenre();
            String author = null;
            Person p = item.getFirstContributor();
            if (p != null) {
                author = p.getName();
            }
            if (genre != null) {
                buf.append(genre);
            }
            buf.append("    ");
            if (author != null) {
                buf.append(author);
            }
            return buf.toString();
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return BrowseTextProvider.getDuration(castItem(node));
        }
    }

    /**
     * Subtitle is creator, else first publisher; second line is radio station ID, else
     * description. Detail shows radio band and a channel label.
     */
    public final class AudioBroadcastPresenter implements Presenter {
        private AudioBroadcast castItem(BrowseNode node) {
            return (AudioBroadcast) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = castItem(node).getCreator();
            // This subtitle adds to fallbackCount before checking. A broadcast with a usable
            // creator still ends at 2, and one that falls back to the publisher ends at 3.
            BrowseTextProvider.fallbackCount++;
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person pub = castItem(node).getFirstPublisher();
                attr1 = pub == null ? null : pub.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            String attr2 = castItem(node).getRadioStationID();
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                attr2 = castItem(node).getDescription();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            StringBuilder buf = new StringBuilder();
            AudioBroadcast item = castItem(node);
            String band = item.getRadioBand();
            Integer channel = item.getChannelNr();
            if (band != null) {
                buf.append(band);
            }
            // The channel number maps to a label: 1 gives "Mono", 2 gives "Stereo", and null or
            // any other number gives "Unknown". Because the public getter applies nullIfUnknown to
            // the whole line, "FM    [Unknown]" becomes null, while a null band with 2 channels
            // comes out as "[Stereo]" after trimming.
            buf.append("    [");
            if (channel != null && channel.intValue() == 1) {
                buf.append("Mono");
            } else if (channel == null || channel.intValue() != 2) {
                buf.append("Unknown");
            } else {
                buf.append("Stereo");
            }
            buf.append("]");
            return buf.toString();
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return BrowseTextProvider.getDuration(castItem(node));
        }
    }

    /**
     * Subtitle is first director, else first producer. Second line is first publisher, else first
     * producer, so a video with neither director nor publisher shows the producer on both lines.
     */
    public final class VideoItemPresenter implements Presenter {
        private VideoItem castItem(BrowseNode node) {
            return (VideoItem) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = null;
            Person director = castItem(node).getFirstDirector();
            if (director != null) {
                attr1 = director.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person producer = castItem(node).getFirstProducer();
                attr1 = producer == null ? null : producer.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            String attr2 = null;
            Person publisher = castItem(node).getFirstPublisher();
            if (publisher != null) {
                attr2 = publisher.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                Person producer = castItem(node).getFirstProducer();
                attr2 = producer == null ? null : producer.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getDetailLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return BrowseTextProvider.getDuration(castItem(node));
        }
    }

    /**
     * Subtitle follows the director-then-producer rule used for other video items. The second line
     * has two fallback stages.
     */
    public final class MusicVideoPresenter implements Presenter {
        private MusicVideoClip castItem(BrowseNode node) {
            return (MusicVideoClip) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = null;
            Person director = castItem(node).getFirstDirector();
            if (director != null) {
                attr1 = director.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person producer = castItem(node).getFirstProducer();
                attr1 = producer == null ? null : producer.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            Person actor;
            // The second line tries the album, then the first actor, then the first genre. Each
            // stage reached adds 1, so a clip with neither album nor actor leaves fallbackCount at
            // 3.
            String attr2 = castItem(node).getAlbum();
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                actor = castItem(node).getFirstActor();
                attr2 = actor == null ? null : actor.getName();
                BrowseTextProvider.fallbackCount++;
            }
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                attr2 = castItem(node).getFirstGenre();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getDetailLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return BrowseTextProvider.getDuration(castItem(node));
        }
    }

    /**
     * Subtitle is first director, else first producer. Second line is first actor, else first
     * genre. Detail and extra text come from getDetailLine and getDuration.
     */
    public final class MoviePresenter implements Presenter {
        private Movie castItem(BrowseNode node) {
            return (Movie) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = null;
            Person directer = castItem(node).getFirstDirector();
            if (directer != null) {
                attr1 = directer.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person producer = castItem(node).getFirstProducer();
                attr1 = producer == null ? null : producer.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            String attr2 = null;
            Person actor = castItem(node).getFirstActor();
            if (actor != null) {
                attr2 = actor.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                attr2 = castItem(node).getFirstGenre();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getDetailLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return BrowseTextProvider.getDuration(castItem(node));
        }
    }

    /**
     * Uses the same text rules as MoviePresenter, applied to VideoBroadcast items.
     */
    public final class VideoBroadcastPresenter implements Presenter {
        private VideoBroadcast castItem(BrowseNode node) {
            return (VideoBroadcast) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = null;
            Person directer = castItem(node).getFirstDirector();
            if (directer != null) {
                attr1 = directer.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person producer = castItem(node).getFirstProducer();
                attr1 = producer == null ? null : producer.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            String attr2 = null;
            Person actor = castItem(node).getFirstActor();
            if (actor != null) {
                attr2 = actor.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                attr2 = castItem(node).getFirstGenre();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getDetailLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return BrowseTextProvider.getDuration(castItem(node));
        }
    }

    /**
     * Title carries the original track number when present. Subtitle is first artist, else first
     * publisher, and neither subtitle nor second line adds to fallbackCount.
     */
    public final class MusicTrackPresenter implements Presenter {
        private MusicTrack castItem(BrowseNode node) {
            return (MusicTrack) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            String title = castItem(node).getTitle();
            Integer track = castItem(node).getOriginalTrackNumber();
            if (track != null) {
                // With track 7 and title "Intro" this gives "7  Intro". If the title is null, the
                // result is "7  null".
                return track + "  " + title;
            }
            return title;
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = null;
            PersonWithRole artist = castItem(node).getFirstArtist();
            if (artist != null) {
                attr1 = artist.getName();
            }
            // Only a null artist name moves on to the publisher. An artist named "Unknown" is kept
            // here and then turned into null by nullIfUnknown in the public getter, so the
            // publisher is not tried in that case.
            if (attr1 == null) {
                Person publisher = castItem(node).getFirstPublisher();
                if (publisher != null) {
                    attr1 = publisher.getName();
                }
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            return castItem(node).getAlbum();
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getAudioLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return BrowseTextProvider.getDuration(castItem(node));
        }
    }

    /**
     * Subtitle is creator, else first publisher; second line is first publisher, else date. When
     * the creator is missing, the publisher can therefore appear on both lines. Extra text is the
     * date.
     */
    public final class ImagePresenter implements Presenter {
        private ImageItem castItem(BrowseNode node) {
            return (ImageItem) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = castItem(node).getCreator();
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person publisher = castItem(node).getFirstPublisher();
                attr1 = publisher == null ? null : publisher.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            String attr2 = null;
            Person publisher = castItem(node).getFirstPublisher();
            if (publisher != null) {
                attr2 = publisher.getName();
            }
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                attr2 = castItem(node).getDate();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getInfoLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return castItem(node).getDate();
        }
    }

    /**
     * Subtitle is creator, else first publisher. Second line is the album, else the date, so a
     * photo without an album shows the date both there and as extra text.
     */
    public final class PhotoPresenter implements Presenter {
        private Photo castItem(BrowseNode node) {
            return (Photo) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = castItem(node).getCreator();
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person publisher = castItem(node).getFirstPublisher();
                attr1 = publisher == null ? null : publisher.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            String attr2 = castItem(node).getAlbum();
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                attr2 = castItem(node).getDate();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getInfoLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return castItem(node).getDate();
        }
    }

    /**
     * Subtitle is creator, else first artist. Second line is first genre, else date. Detail text
     * is the format, resolution and size line, and extra text is the date.
     */
    public final class PlaylistPresenter implements Presenter {
        private PlaylistItem castItem(BrowseNode node) {
            return (PlaylistItem) ((MediaFile) node).getItem();
        }

        @Override
        public final String getTitle(BrowseNode node) {
            return castItem(node).getTitle();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            String attr1 = castItem(node).getCreator();
            if (BrowseTextProvider.nullIfUnknown(attr1) == null) {
                Person artist = castItem(node).getFirstArtist();
                attr1 = artist == null ? null : artist.getName();
                BrowseTextProvider.fallbackCount++;
            }
            return attr1;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            String attr2 = castItem(node).getFirstGenre();
            if (BrowseTextProvider.nullIfUnknown(attr2) == null) {
                attr2 = castItem(node).getDate();
                BrowseTextProvider.fallbackCount++;
            }
            return attr2;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return BrowseTextProvider.getInfoLine(castItem(node));
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return castItem(node).getDate();
        }
    }

    /**
     * Left non-final so container subclasses can replace the title, detail or extra text. The
     * subtitle and second line are final and stay null for all of them.
     */
    public class ContainerPresenter implements Presenter {
        @Override
        public String getTitle(BrowseNode node) {
            return ((INContainer) node).getName();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            return null;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            return null;
        }

        @Override
        public String getDetailText(BrowseNode node) {
            // An empty string rather than null; the public getter's nullIfUnknown still hands null
            // to the caller.
            return "";
        }

        @Override
        public String getExtraText(BrowseNode node) {
            // A container reporting 12 children shows "(12)". When the child count is null, the
            // result is "", which becomes null after nullIfUnknown.
            return ((INContainer) node).getChildCount() != null ? "(" + ((INContainer) node).getChildCount() + ")" : "";
        }
    }

    /**
     * Detail text is the album's first artist name, otherwise its first genre. Title and child
     * count come from ContainerPresenter.
     */
    public final class MusicAlbumPresenter extends ContainerPresenter implements Presenter {
        @Override
        public final String getDetailText(BrowseNode node) {
            MusicAlbum item = (MusicAlbum) ((MediaFolder) node).getItem();
            Person artist = item.getFirstArtist();
            // The genre is used only when there is no artist at all. An artist entry whose name is
            // null gives a null detail without trying the genre.
            return artist != null ? artist.getName() : item.getFirstGenre();
        }
    }

    /**
     * Detail text is the album's creator. It casts the node to MediaFolder, so it only works for
     * folder nodes.
     */
    public final class PhotoAlbumPresenter extends ContainerPresenter implements Presenter {
        @Override
        public final String getDetailText(BrowseNode node) {
            return ((PhotoAlbum) ((MediaFolder) node).getItem()).getCreator();
        }
    }

    /**
     * Detail text is the artist container's first genre.
     */
    public final class MusicArtistPresenter extends ContainerPresenter implements Presenter {
        @Override
        public final String getDetailText(BrowseNode node) {
            return ((MusicArtist) ((MediaFolder) node).getItem()).getFirstGenre();
        }
    }

    /**
     * Detail text is the folder's creator.
     */
    public final class StorageFolderPresenter extends ContainerPresenter implements Presenter {
        @Override
        public final String getDetailText(BrowseNode node) {
            return ((StorageFolder) ((MediaFolder) node).getItem()).getCreator();
        }
    }

    /**
     * Describes a server node rather than a container item. It is reached through the node's own
     * class, so it casts the node directly to ContentDirectoryService.
     */
    public final class ContentDirectoryPresenter extends ContainerPresenter implements Presenter {
        @Override
        public final String getTitle(BrowseNode node) {
            ContentDirectoryService service = (ContentDirectoryService) node;
            String alias = service.getAlias();
            // A user-set alias, when present, replaces the server's own name as the title.
            return alias == null ? service.getName() : alias;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            ContentDirectoryService service = (ContentDirectoryService) node;
            // Detail text shows the server's address as "ip:port", built by plain string
            // concatenation.
            return service.getIP() + ":" + service.getPort();
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            // Returns no extra text, so a server node shows no child count even though it inherits
            // from ContainerPresenter.
            return "";
        }
    }

    /**
     * Used for any node or item class missing from the map. The fully qualified class name is the
     * only text, so such nodes stay visible and identifiable.
     */
    public final class DefaultPresenter implements Presenter {
        @Override
        public final String getTitle(BrowseNode node) {
            return node.getClass().getName();
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            return null;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            return null;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return null;
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return null;
        }
    }

    /**
     * Returns null for every string; it is stored under the null key of the presenter map.
     */
    public final class EmptyPresenter implements Presenter {
        @Override
        public final String getTitle(BrowseNode node) {
            return null;
        }

        @Override
        public final String getSubtitle(BrowseNode node) {
            return null;
        }

        @Override
        public final String getSecondLine(BrowseNode node) {
            return null;
        }

        @Override
        public final String getDetailText(BrowseNode node) {
            return null;
        }

        @Override
        public final String getExtraText(BrowseNode node) {
            return null;
        }
    }

    /**
     * Supplies the five display strings for one kind of node. Implementations may return null.
     * Apart from getTitle, BrowseTextProvider passes the results through nullIfUnknown.
     */
    public interface Presenter {
        String getTitle(BrowseNode browseNode);

        String getSubtitle(BrowseNode browseNode);

        String getSecondLine(BrowseNode browseNode);

        String getDetailText(BrowseNode browseNode);

        String getExtraText(BrowseNode browseNode);
    }
}
