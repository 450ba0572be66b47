/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject.Property;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.StorageFolder;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.fourthline.cling.support.model.item.Photo;
import org.fourthline.cling.support.model.item.VideoItem;

/**
 * ContentDirectory of the stand-in media server: the folder of the HTTP server, read afresh on
 * each request. Object id "0" is the folder itself; any other object's id is its path relative to
 * the folder ('/' separated). Folders are storage folders, audio files music tracks, pictures
 * photos, videos video items; other and hidden files are not listed. Folders come first, then
 * files, each by name. A folder holding a picture shows it as album art of the folder and its
 * tracks.
 */
final class StandInContentDirectory extends StandInService {

    static final ServiceId SERVICE_ID = new ServiceId("upnp-org", "ContentDirectory");

    private static final String ROOT_ID = "0";

    private final MediaHttpServer http;

    StandInContentDirectory(MediaHttpServer http) {
        super(SERVICE_ID);
        this.http = http;
    }

    @Override
    void invoke(ActionInvocation invocation) {
        if ("Browse".equals(invocation.getActionName())) {
            browse(invocation);
        } else if ("Search".equals(invocation.getActionName())) {
            search(invocation);
        } else {
            // Only Browse and Search are answered. GetSearchCapabilities, GetSortCapabilities and
            // GetSystemUpdateID, which the UPnP ContentDirectory standard requires of every
            // server, fail here with 401 like any unknown action.
            invocation.setFailure(401, "Invalid Action");
        }
    }

    private void browse(ActionInvocation invocation) {
        File folder = fileOf(invocation.getInput("ObjectID"));
        if (folder == null) {
            invocation.setFailure(701, "No such object");
            return;
        }
        // Only BrowseDirectChildren is served. A BrowseMetadata request, which the
        // ContentDirectory standard defines for reading one object's own metadata, fails here with
        // 402.
        if (!"BrowseDirectChildren".equals(invocation.getInput("BrowseFlag"))) {
            invocation.setFailure(402, "Invalid Args: BrowseFlag " + invocation.getInput("BrowseFlag"));
            return;
        }
        if (!folder.isDirectory()) {
            invocation.setFailure(710, "No such container");
            return;
        }
        answer(invocation, listMedia(folder), folder);
    }

    private void search(ActionInvocation invocation) {
        File folder = fileOf(invocation.getInput("ContainerID"));
        if (folder == null || !folder.isDirectory()) {
            invocation.setFailure(710, "No such container");
            return;
        }
        String criteria = invocation.getInput("SearchCriteria");
        List<String[]> clauses = new ArrayList<String[]>();
        boolean any = false;
        if (criteria != null && !criteria.trim().equals("*")) {
            // Only flat clauses of a property, an operator and a quoted value are read.
            // Parentheses, the exists operator and the ordering comparisons of the standard search
            // grammar are not parsed, and text the pattern misses is skipped unless no clause
            // matches at all.
            Matcher m = Pattern.compile("([\\w@:]+)\\s+(contains|doesNotContain|=|!=|derivedfrom)\\s+\"([^\"]*)\"").matcher(criteria);
            while (m.find()) {
                clauses.add(new String[]{m.group(1), m.group(2), m.group(3)});
            }
            if (clauses.isEmpty()) {
                invocation.setFailure(708, "Unsupported or invalid search criteria");
                return;
            }
            // A single "or" outside the quoted values makes every clause an alternative, so the
            // standard's precedence of "and" over "or" is not kept: a and b or c is read here as a
            // or b or c.
            any = criteria.replaceAll("\"[^\"]*\"", "").matches("(?s).*\\bor\\b.*");
        }
        List<File> found = new ArrayList<File>();
        collectItems(folder, found);
        List<File> matching = new ArrayList<File>();
        for (File file : found) {
            if (clauses.isEmpty() || matches(itemOf(file), clauses, any)) {
                matching.add(file);
            }
        }
        answer(invocation, matching, folder);
    }

    /**
     * Pages the objects (StartingIndex, RequestedCount, 0 meaning all) and sets the outputs.
     */
    private void answer(ActionInvocation invocation, List<File> objects, File folder) {
        long start;
        long count;
        try {
            start = Long.parseLong(invocation.getInput("StartingIndex"));
            count = Long.parseLong(invocation.getInput("RequestedCount"));
        } catch (NumberFormatException e) {
            invocation.setFailure(402, "Invalid Args: " + e.getMessage());
            return;
        }
        String sort = invocation.getInput("SortCriteria");
        if (start < 0 || count < 0) {
            invocation.setFailure(402, "Invalid Args: negative index or count");
            return;
        }
        // No sort criteria are supported, so any non-empty SortCriteria fails with 709, and the
        // objects keep the order in which they were listed.
        if (sort != null && sort.length() > 0) {
            invocation.setFailure(709, "Unsupported or invalid sort criteria");
            return;
        }
        long end = count == 0 ? objects.size() : Math.min(objects.size(), start + count);
        DIDLContent didl = new DIDLContent();
        for (long i = start; i < end; i++) {
            File file = objects.get((int) i);
            if (file.isDirectory()) {
                didl.addContainer(folderOf(file));
            } else {
                didl.addItem(itemOf(file));
            }
        }
        invocation.setOutput("Result", new DIDLParser().generate(didl));
        invocation.setOutput("NumberReturned", didl.getCount());
        invocation.setOutput("TotalMatches", objects.size());
        // Here UpdateID is the listed folder's modification time in seconds, cut to 32 bits,
        // rather than a counter that the server raises on each change of its content.
        invocation.setOutput("UpdateID", (folder.lastModified() / 1000) & 0xFFFFFFFFL);
    }

    /*
     * THE FOLDER
     */

    /**
     * The file or folder of this object id, or null when there is none.
     */
    private File fileOf(String id) {
        File root = http.getRoot();
        if (ROOT_ID.equals(id)) {
            return root;
        }
        if (id == null || id.length() == 0 || id.startsWith("/")) {
            return null;
        }
        for (String segment : id.split("/")) {
            if (segment.length() == 0 || segment.equals(".") || segment.equals("..") || segment.startsWith(".")) {
                return null;
            }
        }
        File file = new File(root, id);
        if (!file.exists() || (!file.isDirectory() && MediaTypes.mimeTypeOf(file.getName()) == null)) {
            return null;
        }
        return file;
    }

    private String idOf(File file) {
        String rootPath = http.getRoot().getPath();
        String path = file.getPath();
        if (path.equals(rootPath)) {
            return ROOT_ID;
        }
        return path.substring(rootPath.length() + 1).replace(File.separatorChar, '/');
    }

    /**
     * Sub-folders first, then media files, each by name; hidden and other files are left out.
     */
    private static List<File> listMedia(File folder) {
        File[] files = folder.listFiles();
        List<File> media = new ArrayList<File>();
        if (files == null) {
            return media;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory() || MediaTypes.mimeTypeOf(file.getName()) != null) {
                media.add(file);
            }
        }
        return media;
    }

    private static void collectItems(File folder, List<File> found) {
        for (File file : listMedia(folder)) {
            if (file.isDirectory()) {
                collectItems(file, found);
            } else {
                found.add(file);
            }
        }
    }

    /**
     * URL of the first picture of the folder, or null.
     */
    private URI folderArtOf(File folder) {
        for (File file : listMedia(folder)) {
            String mime = MediaTypes.mimeTypeOf(file.getName());
            if (mime != null && mime.startsWith("image/")) {
                return URI.create(http.mediaUrl(idOf(file)));
            }
        }
        return null;
    }

    /*
     * DIDL OBJECTS
     */

    private StorageFolder folderOf(File folder) {
        StorageFolder container = new StorageFolder();
        container.setId(idOf(folder));
        container.setParentID(idOf(folder.getParentFile()));
        container.setTitle(folder.getName());
        container.setChildCount(listMedia(folder).size());
        URI art = folderArtOf(folder);
        if (art != null) {
            container.addProperty(new Property.UPNP.ALBUM_ART_URI(art));
        }
        return container;
    }

    private Item itemOf(File file) {
        String mime = MediaTypes.mimeTypeOf(file.getName());
        MediaProbe.Info info = probe(file);
        String url = http.mediaUrl(idOf(file));
        Item item;
        if (mime.startsWith("audio/")) {
            item = new MusicTrack();
            item.setCreator(info.artist);
            if (info.artist != null) item.addProperty(new Property.UPNP.ARTIST(new PersonWithRole(info.artist, "Performer")));
            if (info.album != null) item.addProperty(new Property.UPNP.ALBUM(info.album));
            if (info.genre != null) item.addProperty(new Property.UPNP.GENRE(info.genre));
            URI art = folderArtOf(file.getParentFile());
            if (art != null) item.addProperty(new Property.UPNP.ALBUM_ART_URI(art));
        } else if (mime.startsWith("image/")) {
            item = new Photo();
            item.addProperty(new Property.DC.DATE(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(file.lastModified()))));
            item.addProperty(new Property.UPNP.ALBUM(file.getParentFile().getName()));
            item.addProperty(new Property.UPNP.ALBUM_ART_URI(URI.create(url)));
        } else {
            item = new VideoItem();
            item.addProperty(new Property.DC.DATE(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(file.lastModified()))));
        }
        item.setId(idOf(file));
        item.setParentID(idOf(file.getParentFile()));
        item.setTitle(info.title != null ? info.title : baseName(file));
        Res res = new Res(new ProtocolInfo("http-get:*:" + mime + ":*"), file.length(), url);
        if (info.durationMillis >= 0) res.setDuration(formatDuration(info.durationMillis));
        if (info.bytesPerSecond > 0) res.setBitrate(info.bytesPerSecond);
        if (info.sampleRate > 0) res.setSampleFrequency(info.sampleRate);
        if (info.bitsPerSample > 0) res.setBitsPerSample((long) info.bitsPerSample);
        if (info.channels > 0) res.setNrAudioChannels((long) info.channels);
        if (info.width > 0 && info.height > 0) res.setResolution(info.width + "x" + info.height);
        item.addResource(res);
        return item;
    }

    private static MediaProbe.Info probe(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return MediaProbe.probe(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return new MediaProbe.Info();
        }
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * H:MM:SS.mmm
     */
    static String formatDuration(long millis) {
        return String.format(Locale.ROOT, "%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60,
                millis / 1000 % 60, millis % 1000);
    }

    /*
     * SEARCH CRITERIA
     */

    private static boolean matches(Item item, List<String[]> clauses, boolean any) {
        for (String[] clause : clauses) {
            boolean match = matches(item, clause[0], clause[1], clause[2]);
            if (any && match) return true;
            if (!any && !match) return false;
        }
        return !any;
    }

    private static boolean matches(Item item, String property, String operator, String value) {
        String actual;
        if (property.equals("dc:title")) {
            actual = item.getTitle();
        } else if (property.equals("dc:creator")) {
            actual = item.getCreator();
        } else if (property.equals("upnp:class")) {
            actual = item instanceof MusicTrack ? "object.item.audioItem.musicTrack"
                    : item instanceof Photo ? "object.item.imageItem.photo" : "object.item.videoItem";
        } else if (property.equals("upnp:artist")) {
            PersonWithRole artist = item.getFirstPropertyValue(Property.UPNP.ARTIST.class);
            actual = artist != null ? artist.getName() : null;
        } else if (property.equals("upnp:album")) {
            actual = item.getFirstPropertyValue(Property.UPNP.ALBUM.class);
        } else if (property.equals("upnp:genre")) {
            actual = item.getFirstPropertyValue(Property.UPNP.GENRE.class);
        } else {
            actual = null;
        }
        String a = actual == null ? null : actual.toLowerCase(Locale.ROOT);
        String v = value.toLowerCase(Locale.ROOT);
        if (operator.equals("contains")) return a != null && a.contains(v);
        if (operator.equals("doesNotContain")) return a == null || !a.contains(v);
        if (operator.equals("=")) return a != null && a.equals(v);
        if (operator.equals("!=")) return a == null || !a.equals(v);
        return a != null && a.startsWith(v);
    }
}
