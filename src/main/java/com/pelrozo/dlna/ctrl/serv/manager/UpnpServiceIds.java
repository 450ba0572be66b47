/*
 * Holds the fixed cling ServiceId constants, each made from a namespace and an id, that the
 * manager compares with equals to sort stored and discovered services into content directories,
 * renderers or unused types.
 */
package com.pelrozo.dlna.ctrl.serv.manager;

import org.fourthline.cling.model.types.ServiceId;

final public class UpnpServiceIds {

    final static public ServiceId CONTENT_DIRECTORY = new ServiceId("upnp-org", "ContentDirectory");
    final static public ServiceId AV_TRANSPORT = new ServiceId("upnp-org", "AVTransport");
    final static public ServiceId CONNECTION_MANAGER = new ServiceId("upnp-org", "ConnectionManager");
    final static public ServiceId RENDERING_CONTROL = new ServiceId("upnp-org", "RenderingControl");
    final static public ServiceId MEDIA_RECEIVER_REGISTRAR = new ServiceId("upnp-org", "X_MS_MediaReceiverRegistrar");
    final static public ServiceId BUBBLESOFT_CONTROL = new ServiceId("bubblesoft-com", "Control");
	
} // class
