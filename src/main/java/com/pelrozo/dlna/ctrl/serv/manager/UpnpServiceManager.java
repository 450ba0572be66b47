/*
 * Links the cling UPnP registry with the app's stored media servers. start loads saved
 * ContentDirectoryService records into a sorted list, binds the cling Android service and
 * registers a Wi-Fi receiver; UpnpServiceConnection later stores upnpService, attaches
 * DeviceRegistryListener and starts a search. The listener adds or reconnects content directories
 * and renderers as remote devices appear, disconnects them as they leave, and reports each change
 * through ListenerBroadcaster. The two lists and the remoteServices map are shared state, and the
 * lookups and the listener's updates lock on the manager instance. Until the binding arrives,
 * upnpService is null.
 */
package com.pelrozo.dlna.ctrl.serv.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.db.Database;
import com.pelrozo.dlna.ctrl.serv.browser.impl.NodeComparator;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

import unnamed.Binder2;

/**
 * start and stop come from ConnectionCallback; the constructor is private, so instances come only
 * from create.
 */
final public class UpnpServiceManager implements ConnectionCallback {

	protected String className = getClass().getName();
	protected Logger logger = Logger.getLogger(className);
	
	private Context context;
	protected Database database;
	protected ListenerBroadcaster listenerHub;
    DeviceRegistryListener registryListener;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so every use must allow for
     * null between those calls.
     */
    public AndroidUpnpService upnpService;
	private UpnpServiceConnection serviceConnection;
	
	/**
	 * Filled only by discovery. Renderers are never saved, so this list starts empty on each
	 * start.
	 */
	protected List<DlnaRenderer> renderers = new ArrayList<DlnaRenderer>();
	/**
	 * Holds servers loaded from the database plus any discovered later. An entry stays here after
	 * its device leaves; it is only disconnected.
	 */
	protected List<ContentDirectoryService> contentDirectories = new ArrayList<ContentDirectoryService>();
	
	/**
	 * Keyed by the ServiceReference of each content directory or AV transport service seen in
	 * remoteDeviceAdded. findRemoteService reads it.
	 */
	protected Map<ServiceReference,RemoteService> remoteServices = new HashMap<ServiceReference,RemoteService>();
	
	/* cette instance fait le lien entre cling et la sauvegarde des centrales */
	
	private UpnpServiceManager(Context context, Database database) {
		super();
		this.context = context;
		this.database = database;
		// The listener and connection are inner instances tied to this manager, and they change
		// its lists and upnpService.
		this.registryListener = new DeviceRegistryListener();
		this.serviceConnection = new UpnpServiceConnection();
		this.listenerHub = new ListenerBroadcaster();
		logger.log(Level.FINE, "Object constructed : ", this);
	} // ()
	
	/* factory */
	public static synchronized UpnpServiceManager create(Context context, Database database) {
		// Each call builds a new manager; synchronized covers only the construction, so callers
		// must keep the instance themselves if they want one.
		return new UpnpServiceManager(context, database);
	} // create()
	
	/* lancement du service de decouverte des centrales et renderer */
	@Override
	public void start() {
		final String methodName = "init()";
        logger.entering(className, methodName);
        
        /* répertoire des servertMedia */
        final String loadKnownServerListName = "loadKnownServerList()";
		logger.entering(className, loadKnownServerListName);
        // Copies the loaded servers so the loop works on its own list while matching entries are
        // added to contentDirectories.
        List<ContentDirectoryService> knownServers = new ArrayList<ContentDirectoryService>();
        knownServers.addAll(database.loadAll(ContentDirectoryService.class));
		for (ContentDirectoryService knownServer : knownServers) {
			ServiceReference serviceReference = knownServer.getServiceReference();
			// A record without a reference gets a null id; equals then fails for every constant,
			// and the record ends in the unknown-type branch.
			ServiceId serviceId = serviceReference!=null?serviceReference.getServiceId():null;
			// Only content directories are kept. The other known service types are logged and
			// dropped.
			if (UpnpServiceIds.CONTENT_DIRECTORY.equals(serviceId)) {
				contentDirectories.add(knownServer);
			} else if (UpnpServiceIds.AV_TRANSPORT.equals(serviceId)) {
				logger.log(Level.INFO, "Service not used [{}]", serviceId);
			} else if (UpnpServiceIds.RENDERING_CONTROL.equals(serviceId)) {
				logger.log(Level.INFO, "Service not used [{}]", serviceId);
			} else if (UpnpServiceIds.CONNECTION_MANAGER.equals(serviceId)) {
				logger.log(Level.INFO, "Service not used [{}]", serviceId);
			} else if (UpnpServiceIds.BUBBLESOFT_CONTROL.equals(serviceId)) {
				logger.log(Level.INFO, "Service not used [{}]", serviceId);
			} else if (UpnpServiceIds.MEDIA_RECEIVER_REGISTRAR.equals(serviceId)) {
				logger.log(Level.INFO, "Service not used [{}]", serviceId);
			} else {
				logger.log(Level.WARNING, "Unknown service type [{},{}]", new Object[] {serviceId, knownServer.getName()});
			} // if
		} // for
		// Only the loaded servers are sorted. remoteDeviceAdded appends new ones at the end
		// without sorting again.
		Collections.sort(contentDirectories, new NodeComparator());
		logger.log(Level.INFO, "Known servers loaded", knownServers); 
		logger.exiting(className, loadKnownServerListName, knownServers.size());

        // Binding is asynchronous. upnpService stays null until onServiceConnected runs, and
        // BIND_AUTO_CREATE starts the cling service if it is not already running.
        context.bindService(new Intent(context, AndroidUpnpServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // Wi-Fi changes reach the receiver only through a registration at run time, not through
        // the manifest.
        context.registerReceiver(new WifiBroadcastReceiver(), new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        
        logger.exiting(className, methodName);
	}
	
	/**
	 * Only detaches the registry listener; the service stays bound.
	 */
	@Override
	public void stop() {
		// Guards against a stop before the binding arrives or after it is lost.
		if (upnpService != null) {
			upnpService.getRegistry().removeListener(registryListener);
		}
	} // stop()
	
	public void onWifiConnected() {
		// The search runs before listeners hear of the connection, and it does nothing while the
		// service is unbound.
		search();
		listenerHub.onWifiConnected();
	} // onWifiConnected()

	public void onWifiDisconnected() {
		listenerHub.onWifiDisconnected();
	} // onWifiDisconnected()
	
	public void search() {
		final String methodName = "search()";
		logger.entering(className, methodName);
		if (upnpService != null) {
			// Sends a discovery search. Its answers come back later through the
			// DeviceRegistryListener callbacks, not through this call.
			upnpService.getControlPoint().search();
		}
		logger.exiting(className, methodName);
	} // search()
	
	/**
	 * Returns the live list, not a copy, so callers see discovery changes and read it without the
	 * manager's lock.
	 */
	public List<DlnaRenderer> getRenderers() {
		return renderers;
	} // getRenderers()
	
	/**
	 * Scans every renderer, casts its getServiceId() to ServiceReference and compares with equals.
	 * It returns null when none matches, and the last match when several do. The lock is
	 * reentrant, so the registry listener can call it while it already holds the lock.
	 */
	protected synchronized DlnaRenderer getRenderer(ServiceReference serviceReference) {
		final String methodName = "getRenderer(serviceReference)";
		logger.entering(className, methodName, serviceReference);
		DlnaRenderer renderer = null; 
		for (DlnaRenderer aRenderer : renderers) {
			ServiceReference aServiceId = (ServiceReference) aRenderer.getServiceId();
			if (aServiceId.equals(serviceReference)) {
				renderer = aRenderer;
			}
		} // for
		logger.exiting(className, methodName, renderer);
		return renderer;
	} // getRenderer()
	
	/**
	 * The live list, with the same caveat as getRenderers.
	 */
	public List<ContentDirectoryService> getContentDirectories() {
		return contentDirectories;
	} // getContentDirectories()

	/**
	 * Linear scan by ServiceReference equality that returns null when nothing matches and the last
	 * match when several do.
	 */
	public synchronized ContentDirectoryService findContentDirectoryService(ServiceReference serviceReference) {
		final String methodName = "findContentDirectoryService(serviceReference)";
		logger.entering(className, methodName, serviceReference);
		ContentDirectoryService foundContentDirectoryService = null; 
		for (ContentDirectoryService contentDirectoryService : contentDirectories) {
			ServiceReference candidateReference = contentDirectoryService.getServiceReference();
			if (candidateReference.equals(serviceReference)) {
				foundContentDirectoryService = contentDirectoryService;
			}
		} // for
		logger.exiting(className, methodName, foundContentDirectoryService);
		return foundContentDirectoryService;
	} // findContentDirectoryService()

	/**
	 * Only a ServiceReference is searched; any other object, or null, gives null because
	 * instanceof fails.
	 */
	public synchronized ContentDirectoryService findContentDirectoryServiceOf(Object object) {
		final String methodName = "findContentDirectoryService(serviceReference)";
		logger.entering(className, methodName, object);
		ContentDirectoryService foundContentDirectoryService = null;
		if (object instanceof ServiceReference) {
			foundContentDirectoryService = findContentDirectoryService((ServiceReference) object);
		}
		logger.exiting(className, methodName, foundContentDirectoryService);
		return foundContentDirectoryService;
	} // findContentDirectoryService()
	
	/**
	 * Like findContentDirectoryServiceOf, but it looks in remoteServices. A reference never seen
	 * in remoteDeviceAdded returns null.
	 */
	public synchronized RemoteService findRemoteService(Object object) {
		final String methodName = "findRemoteService(serviceReference)";
		logger.entering(className, methodName, object);
		RemoteService foundRemoteService = null;
		if (object instanceof ServiceReference) {
			ServiceReference serviceReference = (ServiceReference) object;
			foundRemoteService = remoteServices.get(serviceReference);
		} // if
		logger.exiting(className, methodName, foundRemoteService);
		return foundRemoteService;
	} // findRemoteService()
	
	public ControlPoint getControlPoint() {
		// Needs a bound service; before onServiceConnected or after onServiceDisconnected,
		// upnpService is null and this call throws a NullPointerException.
		return upnpService.getControlPoint();
	} // getControlPoint()
	
	/* gestion des listeners */
	
	public void addListener(ServerAndWifiListener serverAndWifiListener) {
		listenerHub.addListener(serverAndWifiListener);
	} // addListener()
	
	public void removeListener(ServerAndWifiListener serverAndWifiListener) {
		listenerHub.removeListener(serverAndWifiListener);
	} // removeListener()

	/**
	 * Receives the connection to the cling Android service.
	 */
	final class UpnpServiceConnection implements ServiceConnection {
		
		/**
		 * Alias for the enclosing manager, so its fields are reached without shadowing by the
		 * className parameter.
		 */
		private UpnpServiceManager outer = UpnpServiceManager.this;
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

            final String methodName = "onServiceConnected(className, service)";
			logger.entering(outer.className, methodName, className);
            // The binder from cling's Android service is cast to AndroidUpnpService to reach its
            // registry and control point.
            outer.upnpService = (AndroidUpnpService) service;
            // Devices already in the registry are only logged here, not added to the lists. Only
            // callbacks after addListener fill them.
            for (Device candidateDevice : outer.upnpService.getRegistry().getDevices()) {
            	DeviceRegistryListener.logFound(candidateDevice);
            }
            Registry registry = outer.upnpService.getRegistry();
            // The listener is attached before the search, so answers to that search reach
            // remoteDeviceAdded.
            registry.addListener(registryListener);
            outer.upnpService.getControlPoint().search();
            
			logger.exiting(outer.className, methodName);
		} // onServiceConnected()

		@Override
		public void onServiceDisconnected(ComponentName className) {
            final String methodName = "onServiceDisconnected(className)";
			logger.entering(outer.className, methodName, className);
            // After this, search and stop do nothing, and getControlPoint cannot be used.
            outer.upnpService = null;
			logger.exiting(outer.className, methodName);
		} // onServiceDisconnected()
		
	} // class UpnpServiceConnection

	/**
	 * Follows the remote devices of the cling registry.
	 */
	final public class DeviceRegistryListener extends DefaultRegistryListener {
		
		private UpnpServiceManager outer = UpnpServiceManager.this;
		
		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice remoteDevice) {
        	final String methodName = "remoteDeviceDiscoveryStarted(registry, device)";
        	// The device description goes to the entry trace instead of the raw device.
        	String deviceIdentifier = Binder2.describe(remoteDevice);
            outer.logger.entering(outer.className, methodName, deviceIdentifier);
            outer.logger.exiting(outer.className, methodName);
        } // remoteDeviceDiscoverStarted()

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice remoteDevice, Exception ex) {
        	final String methodName = "remoteDeviceDiscoveryFailed(registry, device, ex)";
        	// The description is built and then thrown away; the trace logs the raw device.
        	Binder2.describe(remoteDevice);
            outer.logger.entering(outer.className, methodName, remoteDevice);
            outer.logger.exiting(outer.className, methodName);
        } // remoteDeviceDiscoveryFailed()

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice remoteDevice) {
          // The lists change under the manager's lock, which its lookups hold too.
          synchronized (outer) {
        	final String methodName = "remoteDeviceAdded(registry, device)";
            outer.logger.entering(outer.className, methodName, remoteDevice);
          	ContentDirectoryService contentDirectoryService;
            // A device can offer both a content directory and an AV transport. Each block below
            // runs on its own, so such a device is logged as found twice and reported once as a
            // server and once as a renderer.
            ServiceId serviceId = UpnpServiceIds.CONTENT_DIRECTORY;
        	RemoteService service = remoteDevice.findService(serviceId);
        	if (service != null) {
        		// Registered even when the content directory already exists, so findRemoteService
        		// returns the newest RemoteService.
        		remoteServices.put(service.getReference(), service);
        		contentDirectoryService =  findContentDirectoryService(service.getReference());
        		// A server not seen before is created and saved, so the next start loads it; a
        		// known one is reconnected to the fresh service.
        		if (contentDirectoryService==null) {
        			contentDirectoryService = new ContentDirectoryService(service);
        			contentDirectories.add(contentDirectoryService);
        			database.save(contentDirectoryService);
        		} else {
        			contentDirectoryService.connect(service);
        		}
        		logFound(remoteDevice);
            	remoteDevice.getDetails();
            	// Listeners get the same object whether it is new or reconnected.
            	listenerHub.onServerAdded(contentDirectoryService);
            } // if
        	
        	ServiceId avTransportId = UpnpServiceIds.AV_TRANSPORT;
        	RemoteService avTransportService = remoteDevice.findService(avTransportId);
        	if (avTransportService != null) {
        		remoteServices.put(avTransportService.getReference(), avTransportService);
        		DlnaRenderer dlnaRenderer;
        		// Renderers match by reference the same way. A known one is reconnected with the
        		// current upnpService; a new one is added but not saved.
        		dlnaRenderer = getRenderer(avTransportService.getReference());
        		if (dlnaRenderer==null) {
    				dlnaRenderer = new DlnaRenderer(upnpService, avTransportService);
    				renderers.add(dlnaRenderer);
        		} else {
        			dlnaRenderer.connect(upnpService,avTransportService);
        		}
        		logFound(remoteDevice);
        		listenerHub.onRendererAdded(dlnaRenderer);
            } // if
        	
            outer.logger.exiting(outer.className, methodName);
          }
        } // remoteDeviceAdded()
        
        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice remoteDevice) {
          // Removal takes the same manager lock as addition, so the two never interleave.
          synchronized (outer) {
        	final String methodName = "remoteDeviceRemoved(registry, device)";
            outer.logger.entering(outer.className, methodName, remoteDevice);
            ServiceId serviceId = UpnpServiceIds.CONTENT_DIRECTORY;
            ContentDirectoryService contentDirectoryService;
        	RemoteService service = remoteDevice.findService(serviceId);
        	if (service != null) {
        		// The map entry goes, but the server stays in contentDirectories and the database,
        		// only disconnected, so a later remoteDeviceAdded finds and reconnects it.
        		remoteServices.remove(service.getReference());
        		contentDirectoryService =  findContentDirectoryService(service.getReference());
        		if (contentDirectoryService!=null) {
        			contentDirectoryService.disconnect();
        			logDropped(remoteDevice);
        			listenerHub.onServerRemoved(contentDirectoryService);
        		} // if
            } // if
        	
       		// Reuses the variables for the AV transport lookup.
       		serviceId = UpnpServiceIds.AV_TRANSPORT;
        	service = remoteDevice.findService(serviceId);
        	if (service != null) {
        		DlnaRenderer dlnaRenderer = getRenderer(service.getReference());
        		if (dlnaRenderer != null) {
        			// Unlike a server, a renderer is dropped from the list, so the device's next
        			// appearance builds a new DlnaRenderer.
        			dlnaRenderer.disconnect();
        			renderers.remove(dlnaRenderer);
        			logDropped(remoteDevice);
        			listenerHub.onRendererRemoved(dlnaRenderer);
        		} // if
        	} // if
        	
            outer.logger.exiting(outer.className, methodName);
          }
        } // remoteDeviceRemoved()

        /**
         * Local devices are ignored; only remote devices feed the lists.
         */
        @Override
        public void localDeviceAdded(Registry registry, LocalDevice localDevice) {
        } // localDeviceAdded()
        
        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice localDevice) {
        } // localDeviceRemoved()
        
        /**
         * Public so UpnpServiceConnection can log devices already in the registry; it writes
         * through the app notifier at INFO.
         */
        public static void logFound(Device device) {
    		String logLine = String.format("%s FOUND.", Binder2.describe(device));
    		DlnaServices.getInstance().getNotifier().log(Level.INFO, logLine);
        } // logFound()
        
        /**
         * Reports a device whose server or renderer was disconnected, at WARNING.
         */
        private static void logDropped(Device device) {
    		String logLine = String.format("%s DROPPED.", Binder2.describe(device));
    		DlnaServices.getInstance().getNotifier().log(Level.WARNING, logLine);
        } // logDropped()
        
    } // registryListener

}
