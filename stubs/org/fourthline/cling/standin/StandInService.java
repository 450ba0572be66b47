/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceId;

/**
 * One service of a stand-in device: it answers action invocations and, if it has evented
 * variables, sends events to its subscribers. Each subscriber gets its events in order on a thread
 * of its own, the first one (sequence 0) holding every evented variable.
 */
abstract class StandInService {

    private final ServiceId serviceId;
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

    protected StandInService(ServiceId serviceId) {
        this.serviceId = serviceId;
    }

    ServiceId getServiceId() {
        return serviceId;
    }

    /**
     * Runs the action: sets its output arguments, or its failure (UPnP error code and text).
     */
    abstract void invoke(ActionInvocation invocation);

    /**
     * Every evented variable with its current value, or null when the service has none (then a
     * subscription is refused).
     */
    protected Map<String, String> currentEventValues() {
        return null;
    }

    synchronized Subscriber subscribe(EventSink sink) {
        Map<String, String> initial = currentEventValues();
        if (initial == null) {
            return null;
        }
        Subscriber subscriber = new Subscriber(sink);
        subscribers.add(subscriber);
        subscriber.send(initial);
        return subscriber;
    }

    /**
     * Sends one event to every subscriber. Subclasses call it while holding this service's lock,
     * so events leave in the order of the changes.
     */
    protected void fireEvent(Map<String, String> values) {
        for (Subscriber subscriber : subscribers) {
            subscriber.send(new LinkedHashMap<String, String>(values));
        }
    }

    /**
     * The device left the network: each subscriber is told, and no more events are sent.
     */
    synchronized void endSubscriptions() {
        for (Subscriber subscriber : subscribers) {
            subscriber.end();
        }
    }

    final class Subscriber {

        private final EventSink sink;
        private final ExecutorService queue;
        private long sequence = 0;
        private volatile boolean cancelled;

        Subscriber(EventSink sink) {
            this.sink = sink;
            this.queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "stand-in-events-" + serviceId.getId());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }

        synchronized void send(final Map<String, String> values) {
            if (cancelled) return;
            final long eventSequence = sequence++;
            queue.execute(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        sink.event(eventSequence, values);
                    }
                }
            });
        }

        synchronized void cancel() {
            cancelled = true;
            subscribers.remove(this);
            queue.shutdown();
        }

        synchronized void end() {
            if (cancelled) return;
            cancelled = true;
            subscribers.remove(this);
            queue.execute(new Runnable() {
                @Override
                public void run() {
                    sink.ended();
                }
            });
            queue.shutdown();
        }
    }
}
