/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.controlpoint;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.standin.EventSink;
import org.fourthline.cling.standin.StandInNetwork;

/**
 * Searches the network and runs actions and subscriptions, each on a thread of its own pool.
 */
public class ControlPoint {

    private static final Logger log = Logger.getLogger(ControlPoint.class.getName());

    private final Registry registry;
    private final StandInNetwork network;
    private final ExecutorService executor;

    public ControlPoint(Registry registry, StandInNetwork network) {
        this.registry = registry;
        this.network = network;
        final AtomicInteger count = new AtomicInteger();
        this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "cling-control-point-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Asks every device on the network to answer, in the background. Devices not yet in the
     * registry are added to it, which tells the registry listeners (remoteDeviceAdded).
     */
    public void search() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<RemoteDevice> found = network.search();
                log.fine("Search answered by " + found.size() + " device(s)");
                for (RemoteDevice device : found) {
                    registry.addDevice(device);
                }
            }
        });
    }

    /**
     * Runs the action in the background. The returned Future is done once the callback's
     * success() or failure() has returned.
     */
    public Future<?> execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return executor.submit(callback);
    }

    /**
     * Subscribes in the background; the callback hears established() or failed(), then events.
     */
    public void execute(SubscriptionCallback callback) {
        callback.setControlPoint(this);
        executor.execute(callback);
    }

    UpnpResponse send(ActionInvocation invocation) {
        return network.invoke(invocation);
    }

    Object subscribe(Service service, EventSink sink) {
        return network.subscribe(service.getReference(), sink);
    }

    void unsubscribe(Object subscription) {
        network.unsubscribe(subscription);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
