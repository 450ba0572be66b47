/*
 * Supplies bitmaps for the nodes the browser and player show: servers, folders, media files, queue
 * items and renderers. The constructor runs start, which decodes drawable resources into a map
 * keyed by the exact class each one stands for. getDefaultIcon finds a node's entry from its
 * runtime type, and for folders and files from the class of their DIDL object, falling back to a
 * generic container or leaf entry. getWellKnownIcon matches a server or renderer name against
 * vendor words and looks the word up in a second map. stop clears both maps, so map lookups return
 * null until start runs again.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.IconSource;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;
import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.container.MovieGenre;
import org.fourthline.cling.support.model.container.MusicAlbum;
import org.fourthline.cling.support.model.container.MusicArtist;
import org.fourthline.cling.support.model.container.PhotoAlbum;
import org.fourthline.cling.support.model.container.PlaylistContainer;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Movie;
import org.fourthline.cling.support.model.item.MusicVideoClip;
import org.fourthline.cling.support.model.item.Photo;
import org.fourthline.cling.support.model.item.VideoBroadcast;
import org.fourthline.cling.support.model.item.VideoItem;

public final class IconProvider implements ConnectionCallback {

    /**
     * Used only by start, to reach the app resources it decodes.
     */
    private Context context;
    /**
     * Passed as the source-class name to the logger's entering and exiting records.
     */
    private String className = this.getClass().getName();
    private Logger logger = Logger.getLogger(className);
    /**
     * Keyed by the name words that getWellKnownIcon tests; a word with no entry gives null.
     */
    private Map<String, Bitmap> wellKnownIcons = new HashMap<>();
    /**
     * Lookups use getClass(), so only an exact class matches, never a superclass. A cling
     * MusicTrack, for example, does not pick up the AudioItem entry and falls through to the
     * INLeaf entry instead; this is why Photo is listed apart from ImageItem.
     */
    private Map<Class, Bitmap> defaultIcons = new HashMap<>();
    /**
     * Returned only when a node matches none of the type branches in getDefaultIcon.
     */
    private Bitmap defaultIcon;

    /**
     * Construction decodes every default bitmap at once. Because the class is final, only code in
     * this package can create one.
     */
    protected IconProvider(Context context) {
        this.context = context;
        start();
    }

    /**
     * Branch order matters: the first matching type wins. RecentlyPlayedFolder is tested before
     * INContainer, so if it is also a container it keys on its own class and never reaches the
     * MediaFolder cast. A node that matches no branch gets defaultIcon.
     */
    public final Bitmap getDefaultIcon(IconSource node) {
        logger.entering(className, "getDefaultIcon(node)", node);
        Bitmap result = null;
        if (node instanceof INServer) {
            result = defaultIcons.get(INServer.class);
        } else if (node instanceof RecentlyPlayedFolder) {
            result = defaultIcons.get(node.getClass());
        } else if (node instanceof INContainer) {
            // Assumes every INContainer reaching this branch is a MediaFolder with a non-null DIDL
            // object; unlike the leaf branch, nothing here checks for null.
            MediaFolder folder = (MediaFolder) node;
            DIDLObject didlObject = folder.getDIDLObject();
            result = defaultIcons.get(didlObject.getClass());
            // Example: a folder whose DIDL object is a MusicAlbum gets the MusicAlbum entry. A
            // DIDL class with no entry of its own gets the INContainer bitmap instead.
            if (result == null)
                result = defaultIcons.get(INContainer.class);
        } else if (node instanceof INLeaf) {
            // A leaf must be a MediaFile, but its DIDL object may be null, in which case it goes
            // straight to the INLeaf entry.
            MediaFile mediaFile = (MediaFile) node;
            DIDLObject didlObject = mediaFile.getDIDLObject();
            if (didlObject != null)
                result = defaultIcons.get(didlObject.getClass());
            if (result == null)
                result = defaultIcons.get(INLeaf.class);
        } else if (node instanceof QueueItem) {
            QueueItem queueItem = (QueueItem) node;
            // Recurses on the wrapped media file, so a queue entry shows the same icon the browser
            // shows for that file.
            result = getDefaultIcon(queueItem.getMediaFile());
        } else if (node instanceof DlnaRenderer) {
            result = defaultIcons.get(DlnaRenderer.class);
        } else {
            // defaultIcon is not held in the map, so this case still returns a bitmap after stop.
            result = defaultIcon;
        }
        logger.exiting(className, "getDefaultIcon(node)", result);
        return result;
    }

    /**
     * Names are uppercased, so the match ignores case, and the first word found wins. A renderer
     * named "Samsung TV (Sony input)" gets SAMSUNG because that word is tested before SONY. The
     * method returns null when no word matches or when the node is neither a server nor a
     * renderer.
     */
    public final Bitmap getWellKnownIcon(IconSource node) {
        logger.entering(className, "getWellKnownIcon(node)", node);
        Bitmap result = null;
        if (node instanceof INServer) {
            // Server names are checked against a list of media-server words. getName is called
            // again for each test.
            INServer server = (INServer) node;
            if (server.getName().toUpperCase().contains("FOOBAR")) {
                result = wellKnownIcons.get("FOOBAR");
            } else if (server.getName().toUpperCase().contains("LOGITECH")) {
                result = wellKnownIcons.get("LOGITECH");
            } else if (server.getName().toUpperCase().contains("PMS")) {
                result = wellKnownIcons.get("PMS");
            } else if (server.getName().toUpperCase().contains("SERVIIO")) {
                result = wellKnownIcons.get("SERVIIO");
            } else if (server.getName().toUpperCase().contains("FREEBOX")) {
                result = wellKnownIcons.get("FREEBOX");
            } else if (server.getName().toUpperCase().contains("LXI")) {
                result = wellKnownIcons.get("LXI");
            } else if (server.getName().toUpperCase().contains("TOMB")) {
                result = wellKnownIcons.get("TOMB");
            } else if (server.getName().toUpperCase().contains("PLAYON")) {
                result = wellKnownIcons.get("PLAYON");
            } else if (server.getName().toUpperCase().contains("PLEX")) {
                result = wellKnownIcons.get("PLEX");
            } else if (server.getName().toUpperCase().contains("LXI")) {
                result = wellKnownIcons.get("lxi");
            } else if (server.getName().toUpperCase().contains("TVMOBILI")) {
                result = wellKnownIcons.get("tvmobili");
            } else if (server.getName().toUpperCase().contains("XBMC")) {
                result = wellKnownIcons.get("xbmc");
            } else if (server.getName().toUpperCase().contains("WINDOWS")) {
                result = wellKnownIcons.get("windows");
            }
        } else if (node instanceof DlnaRenderer) {
            // Renderers use their own word list; FOOBAR and LOGITECH appear in both lists.
            DlnaRenderer renderer = (DlnaRenderer) node;
            if (renderer.getName().toUpperCase().contains("DENON")) {
                result = wellKnownIcons.get("DENON");
            } else if (renderer.getName().toUpperCase().contains("HUAWEI")) {
                result = wellKnownIcons.get("HUAWEI");
            } else if (renderer.getName().toUpperCase().contains("LINN")) {
                result = wellKnownIcons.get("LINN");
            } else if (renderer.getName().toUpperCase().contains("NAIM")) {
                result = wellKnownIcons.get("NAIM");
            } else if (renderer.getName().toUpperCase().contains("ONKYO")) {
                result = wellKnownIcons.get("ONKYO");
            } else if (renderer.getName().toUpperCase().contains("PANASONIC")) {
                result = wellKnownIcons.get("PANASONIC");
            } else if (renderer.getName().toUpperCase().contains("PHILIPS")) {
                result = wellKnownIcons.get("PHILIPS");
            } else if (renderer.getName().toUpperCase().contains("PIONEER")) {
                result = wellKnownIcons.get("PIONEER");
            } else if (renderer.getName().toUpperCase().contains("SAMSUNG")) {
                result = wellKnownIcons.get("SAMSUNG");
            } else if (renderer.getName().toUpperCase().contains("SONY")) {
                result = wellKnownIcons.get("SONY");
            } else if (renderer.getName().toUpperCase().contains("TERATEC")) {
                result = wellKnownIcons.get("TERATEC");
            } else if (renderer.getName().toUpperCase().contains("XBOX")) {
                result = wellKnownIcons.get("XBOX");
            } else if (renderer.getName().toUpperCase().contains("YAMAHA")) {
                result = wellKnownIcons.get("YAMAHA");
            } else if (renderer.getName().toUpperCase().contains("FOOBAR")) {
                result = wellKnownIcons.get("FOOBAR");
            } else if (renderer.getName().toUpperCase().contains("LOGITECH")) {
                result = wellKnownIcons.get("LOGITECH");
            }
        }
        logger.exiting(className, "getWellKnownIcon(node)", result);
        return result;
    }

    /**
     * Each entry gets its own decodeResource call, even when the drawable repeats. Because put
     * replaces any existing value, running start again after stop refills the map.
     */
    @Override
    public final void start() {
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sv_server);
        defaultIcons.put(INServer.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        defaultIcons.put(MusicAlbum.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        defaultIcons.put(MusicArtist.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        defaultIcons.put(MovieGenre.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        defaultIcons.put(MovieGenre.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        defaultIcons.put(PlaylistContainer.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        defaultIcons.put(PhotoAlbum.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        defaultIcons.put(RecentlyPlayedFolder.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        defaultIcons.put(RecentByServer.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_folder);
        // The fallback for folders whose DIDL class has no entry of its own.
        defaultIcons.put(INContainer.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_music);
        defaultIcons.put(AudioItem.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_video);
        defaultIcons.put(VideoItem.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_video);
        defaultIcons.put(Movie.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_video);
        defaultIcons.put(MusicVideoClip.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_video);
        defaultIcons.put(VideoBroadcast.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_image);
        defaultIcons.put(ImageItem.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_image);
        defaultIcons.put(Photo.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_music);
        // The fallback for leaves with an unlisted or null DIDL class; it uses the music drawable,
        // so such items look like audio.
        defaultIcons.put(INLeaf.class, bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_dlna_renderer);
        defaultIcons.put(DlnaRenderer.class, bitmap);

        defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_br_music);
    }

    /**
     * Clears both maps but leaves defaultIcon as it is. Until start runs again, every branch of
     * getDefaultIcon except the last returns null, including queue items, which reach it through
     * the leaf branch.
     */
    @Override
    public final void stop() {
        wellKnownIcons.clear();
        defaultIcons.clear();
    }

}
