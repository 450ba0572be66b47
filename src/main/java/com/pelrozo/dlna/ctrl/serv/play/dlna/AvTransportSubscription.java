/*
 * Listens for GENA events from the renderer's service and copies what they report into the
 * RendererState it shares with a DlnaRenderer. Each event's LastChange value is parsed. For every
 * instance ID in it, the transport state is stored and used to start or stop the renderer's
 * progress thread, and the current track duration is converted to milliseconds and stored. A
 * failed or ended subscription and missed events are only logged. DlnaRenderer.activate creates
 * and executes one of these, and standby ends it.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.lastchange.EventedValue;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.model.TransportState;

import com.pelrozo.dlna.ctrl.presenter.TimeFormat;

import unnamed.Binder2;

/**
 * Subscribes to AVTransport events and passes the transport state and the
 * track duration on to the renderer state.
 */

public final class AvTransportSubscription extends SubscriptionCallback {
    private String className = getClass().getName();
    private Logger logger = Logger.getLogger(className);

    /**
     * The renderer whose progress thread these events start and stop, and the state it shares with
     * this subscription; both are set once, in the constructor.
     */
    private DlnaRenderer renderer;
    private RendererState state;

    /**
     * The service handed to the superclass is the one subscribed to; DlnaRenderer passes the same
     * service its transport actions go to.
     */
    public AvTransportSubscription(DlnaRenderer renderer, RendererState state, Service service) {
        super(service);
        
        Binder2.assertNotNull(null, renderer);
        Binder2.assertNotNull(null, state);
        
        this.renderer = renderer;
        this.state = state;
        
        logger.log(Level.FINE, "Object constructed : ", this);
    }

    /**
     * Only the default message is logged; the renderer is not told, so its cached transport state
     * simply stops changing.
     */
    @Override
    protected final void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
            String defaultMsg) {
        logger.log(Level.WARNING, defaultMsg);
    }

    @Override
    protected final void established(GENASubscription subscription) {
        logger.log(Level.FINER, "subscription = ", subscription);
    }

    @Override
    protected final void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
        logger.log(Level.WARNING, "numberOfMissedEvents", numberOfMissedEvents);
        logger.log(Level.WARNING, "Consider restarting this control point!");
    }

    @Override
    protected final void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
        logger.log(Level.WARNING, "CancelReason", reason);
        logger.log(Level.FINER, "AVTransportMonitor", reason);
    }

    /**
     * The method takes no lock of its own; only startProgressTask synchronizes on the renderer, so
     * these writes to RendererState run alongside the API methods and the progress thread.
     */
    @Override
    protected final void eventReceived(GENASubscription subscription) {
        logger.entering(this.className, "eventReceived(subscription)", subscription);

        logger.log(Level.FINER, "subscription = ", subscription);

        final LastChange lastChange;
		// Any failure here drops the whole event after a warning. This includes a missing
		// LastChange value, which throws on toString, or XML the parser rejects.
		try {
			final AVTransportLastChangeParser parser = new AVTransportLastChangeParser();
			lastChange = new LastChange(parser, subscription.getCurrentValues().get("LastChange").toString());
			logger.log(Level.FINER, "LastChange = ", lastChange);
		} catch (Exception error) {
	        logger.logp(Level.WARNING, this.className, "eventReceived(subscription)", error.getMessage());
	        return;
		}
		
        // One LastChange can carry several instance IDs; each is handled the same way, and later
        // ones overwrite values from earlier ones, since the state holds a single set.
        Set<UnsignedIntegerFourBytes> instanceIDs = lastChange.getInstanceIDs();
        for (UnsignedIntegerFourBytes instanceId : instanceIDs) {

            // State changes
            TransportState state = null;
            // A null result means this instance's change does not include the variable, so each
            // block below runs only for variables the event carries.
            EventedValue<?> eventedValue = lastChange.getEventedValue(instanceId, AVTransportVariable.TransportState.class);
            if (eventedValue != null) {
                // The local state shadows the RendererState field, which is why the field is
                // reached through this.state.
                state = ((AVTransportVariable.TransportState) eventedValue).getValue();
                logger.entering(this.className, "onStateChange(instanceId, state)", state);
                logger.log(Level.FINE, "state = ", state);
                // Stored before the switch, so listeners hear of STOPPED and isPlaying sees
                // PLAYING before the progress thread reacts.
                this.state.setTransportState(state);

                switch (state) {
                // Starts the progress thread, or, when one already runs, asks it to query the
                // position on its next pass.
                case PLAYING:
                    renderer.startProgressTask();
                    break;

                // These three states end the progress thread; any other state, such as
                // TRANSITIONING, leaves it as it is.
                case STOPPED:
                case PAUSED_PLAYBACK:
                case NO_MEDIA_PRESENT:
                    renderer.stopProgressTask();
                    break;

                default:
                    break;
                }
                logger.exiting(this.className, "onStateChange(instanceId, state)");
            }
            // Track URI
            eventedValue = lastChange.getEventedValue(instanceId, AVTransportVariable.CurrentTrackURI.class);
            // The URI is only logged; an absent value is logged as an empty string.
            if (eventedValue != null) {
                String uri = "";
                if (((AVTransportVariable.CurrentTrackURI) eventedValue).getValue() != null) {
                    uri = ((AVTransportVariable.CurrentTrackURI) eventedValue).getValue().toString();
                }
                logger.log(Level.FINE, "uri = ", uri);
            }
            // Duration
            eventedValue = lastChange.getEventedValue(instanceId, AVTransportVariable.CurrentTrackDuration.class);
            if (eventedValue != null) {
                AVTransportVariable.CurrentTrackDuration value = ((AVTransportVariable.CurrentTrackDuration) eventedValue);
                // Stays 0 when the value is null or unparsable. getDuration treats 0 as unknown
                // and then asks GetMediaInfo.
                long duration = 0;
                try {
                    if (value.getValue() != null) {
                        // hmsfToMillis converts the renderer's time string to milliseconds; only a
                        // NumberFormatException from it is caught here.
                        duration = TimeFormat.hmsfToMillis(value.getValue());
                    }
                } catch (NumberFormatException nfe) {
                    duration = 0;
                }

                // Stored even when 0, replacing any duration that an earlier event or a
                // GetMediaInfo query set.
                this.state.setDuration(duration);
            }

            // MetaData
            eventedValue = lastChange.getEventedValue(instanceId, AVTransportVariable.CurrentTrackMetaData.class);
            if (eventedValue != null) {
                Object value = ((AVTransportVariable.CurrentTrackMetaData) eventedValue).getValue();
            }
        }
        logger.exiting(this.className, "eventReceived(subscription)");
    }
}
