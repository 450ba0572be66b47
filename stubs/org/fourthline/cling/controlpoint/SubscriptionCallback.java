/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.controlpoint;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.standin.EventSink;

/**
 * Subscribes to the events of a service. established() comes first, then eventReceived() for the
 * initial event (every evented variable) and for each change; ended() when end() is called
 * (reason null) or the device leaves (DEVICE_WAS_REMOVED). No lock is held while these run.
 */
public abstract class SubscriptionCallback implements Runnable {

    protected final Service service;
    private ControlPoint controlPoint;

    private final Object lock = new Object();
    private final CountDownLatch establishedLatch = new CountDownLatch(1);
    private GENASubscription subscription;
    private Object handle;
    private boolean ended;
    private long lastSequence = -1;

    protected SubscriptionCallback(Service service) {
        this.service = service;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public void run() {
        synchronized (lock) {
            if (ended) {
                return;
            }
        }
        if (service == null || controlPoint == null) {
            failed(null, null, null, "Subscription failed: no service or control point");
            return;
        }
        GENASubscription newSubscription = new GENASubscription(service, "uuid:" + UUID.randomUUID());
        Object newHandle = controlPoint.subscribe(service, new Sink(newSubscription));
        if (newHandle == null) {
            failed(newSubscription, new UpnpResponse(404, "Not Found"), null,
                    "Subscription failed: the device of " + service + " is not reachable");
            return;
        }
        boolean endedMeanwhile;
        synchronized (lock) {
            subscription = newSubscription;
            handle = newHandle;
            endedMeanwhile = ended;
        }
        if (endedMeanwhile) {
            controlPoint.unsubscribe(newHandle);
            return;
        }
        established(newSubscription);
        establishedLatch.countDown();
    }

    /**
     * Cancels the subscription; ended() follows with a null reason. Does nothing once ended.
     */
    public void end() {
        GENASubscription endedSubscription;
        Object endedHandle;
        synchronized (lock) {
            if (ended) {
                return;
            }
            ended = true;
            endedSubscription = subscription;
            endedHandle = handle;
        }
        establishedLatch.countDown();
        if (endedHandle != null) {
            controlPoint.unsubscribe(endedHandle);
            ended(endedSubscription, null, new UpnpResponse(200, "OK"));
        }
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
                                   String defaultMsg);

    protected abstract void established(GENASubscription subscription);

    protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

    /**
     * Receives the device's events, in order, on the device's delivery thread for this subscriber.
     */
    private final class Sink implements EventSink {

        private final GENASubscription sinkSubscription;

        Sink(GENASubscription sinkSubscription) {
            this.sinkSubscription = sinkSubscription;
        }

        @Override
        public void event(long sequence, Map<String, String> values) {
            try {
                establishedLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            long missed;
            synchronized (lock) {
                if (ended) {
                    return;
                }
                missed = lastSequence < 0 ? 0 : sequence - lastSequence - 1;
                lastSequence = sequence;
            }
            if (missed > 0) {
                eventsMissed(sinkSubscription, (int) missed);
            }
            sinkSubscription.receive(sequence, values);
            eventReceived(sinkSubscription);
        }

        @Override
        public void ended() {
            synchronized (lock) {
                if (ended) {
                    return;
                }
                ended = true;
            }
            SubscriptionCallback.this.ended(sinkSubscription, CancelReason.DEVICE_WAS_REMOVED, null);
        }
    }

    @Override
    public String toString() {
        return "(SubscriptionCallback) " + service;
    }
}
