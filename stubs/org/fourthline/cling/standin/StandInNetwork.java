/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDN;

/**
 * The network the control point of this replacement sees: two stand-in devices in this process.
 * <ul>
 * <li>"Stand-in Media Server": a ContentDirectory listing the folder named by the system property
 * dlna.stub.media (default: stubs/media, relative to the working directory), its files served over
 * HTTP on 127.0.0.1;</li>
 * <li>"Stand-in Renderer": AVTransport and RenderingControl of a renderer that plays by the clock.</li>
 * </ul>
 * The network starts with the first get(). search() answers with every device present; leave() and
 * join() take a device off the network and back (byebye / alive announcements to the listeners).
 */
public final class StandInNetwork {

    public static final String MEDIA_FOLDER_PROPERTY = "dlna.stub.media";
    public static final String DEFAULT_MEDIA_FOLDER = "stubs/media";

    private static final Logger log = Logger.getLogger(StandInNetwork.class.getName());

    private static StandInNetwork instance;

    /**
     * Hears the devices' announcements.
     */
    public interface Listener {
        void alive(RemoteDevice device);

        void byebye(RemoteDevice device);
    }

    private final MediaHttpServer http;
    private final StandInDevice mediaServer;
    private final StandInDevice renderer;
    private final List<StandInDevice> devices = new CopyOnWriteArrayList<StandInDevice>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final ExecutorService announcer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "stand-in-announcer");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized StandInNetwork get() {
        if (instance == null) {
            try {
                instance = new StandInNetwork(new File(System.getProperty(MEDIA_FOLDER_PROPERTY, DEFAULT_MEDIA_FOLDER)));
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in network can't start: " + e, e);
            }
        }
        return instance;
    }

    private StandInNetwork(File mediaFolder) throws IOException {
        http = new MediaHttpServer(mediaFolder);
        mediaServer = new StandInDevice("Stand-in Media Server", "Folder Media Server",
                "Lists the folder " + http.getRoot().getName(), "DMS-1.50", 0x3F7FBF, http,
                new StandInContentDirectory(http));
        renderer = new StandInDevice("Stand-in Renderer", "Clock Renderer",
                "Plays by the clock", "DMR-1.50", 0xBF7F3F, http,
                new StandInAVTransport(), new StandInRenderingControl());
        devices.add(mediaServer);
        devices.add(renderer);
        log.info("Stand-in network up: " + devices);
    }

    public UDN getMediaServerUdn() {
        return mediaServer.getUdn();
    }

    public UDN getRendererUdn() {
        return renderer.getUdn();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * A fresh description of every device present.
     */
    public List<RemoteDevice> search() {
        List<RemoteDevice> found = new ArrayList<RemoteDevice>();
        for (StandInDevice device : devices) {
            if (device.isPresent()) {
                found.add(device.describe());
            }
        }
        return found;
    }

    /**
     * Takes the device off the network: its subscribers are told and the listeners hear its
     * byebye (in the background). Its services answer nothing until join().
     */
    public void leave(UDN udn) {
        final StandInDevice device = deviceOf(udn);
        if (device == null || !device.isPresent()) return;
        device.setPresent(false);
        for (StandInService service : device.getServices()) {
            service.endSubscriptions();
        }
        announcer.execute(new Runnable() {
            @Override
            public void run() {
                RemoteDevice description = device.describe();
                for (Listener listener : listeners) {
                    listener.byebye(description);
                }
            }
        });
    }

    /**
     * Puts the device back on the network; the listeners hear its alive (in the background).
     */
    public void join(UDN udn) {
        final StandInDevice device = deviceOf(udn);
        if (device == null || device.isPresent()) return;
        device.setPresent(true);
        announcer.execute(new Runnable() {
            @Override
            public void run() {
                RemoteDevice description = device.describe();
                for (Listener listener : listeners) {
                    listener.alive(description);
                }
            }
        });
    }

    /**
     * Delivers the invocation to the service it names. 404 when that device is not on the network
     * or has no such service; 500 when the service refused the action (the invocation then holds
     * the UPnP error); 200 otherwise.
     */
    public UpnpResponse invoke(ActionInvocation invocation) {
        StandInService service = serviceOf(invocation.getService().getReference());
        if (service == null) {
            return new UpnpResponse(404, "Not Found");
        }
        try {
            service.invoke(invocation);
        } catch (RuntimeException e) {
            log.log(Level.WARNING, "Action failed on the stand-in device: " + invocation, e);
            invocation.setFailure(501, "Action Failed: " + e);
        }
        return invocation.isFailed() ? new UpnpResponse(500, "Internal Server Error") : new UpnpResponse(200, "OK");
    }

    /**
     * A handle for unsubscribe(), or null when the service can't be reached or has no events.
     */
    public Object subscribe(ServiceReference reference, EventSink sink) {
        StandInService service = serviceOf(reference);
        return service == null ? null : service.subscribe(sink);
    }

    public void unsubscribe(Object subscription) {
        ((StandInService.Subscriber) subscription).cancel();
    }

    private StandInDevice deviceOf(UDN udn) {
        for (StandInDevice device : devices) {
            if (device.getUdn().equals(udn)) {
                return device;
            }
        }
        return null;
    }

    private StandInService serviceOf(ServiceReference reference) {
        StandInDevice device = deviceOf(reference.getUdn());
        return device != null && device.isPresent() ? device.findService(reference.getServiceId()) : null;
    }
}
