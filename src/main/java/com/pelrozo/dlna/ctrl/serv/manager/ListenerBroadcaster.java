/*
 * Sends each server, renderer and Wi-Fi event to every registered listener in registration order,
 * synchronously on the caller's thread. The list is an unsynchronized ArrayList shared by
 * registration and dispatch.
 */
package com.pelrozo.dlna.ctrl.serv.manager;

import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ListenerBroadcaster implements ServerAndWifiListener {

    private String className=this.getClass().getName();
    private Logger logger = Logger.getLogger( className );
    /**
     * Duplicates are allowed: a listener added twice gets each event twice.
     */
    private List<ServerAndWifiListener> listeners = new ArrayList<>();

    /**
     * Because the class is final, only code in this package can create one.
     */
    protected ListenerBroadcaster() {
    }

    public final void addListener(ServerAndWifiListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(ServerAndWifiListener listener) {
        // Removes only the first occurrence that equals the argument; removing a listener that is
        // absent does nothing.
        listeners.remove(listener);
    }

    @Override
    public final void onServerAdded(INServer server) {
        logger.log(Level.INFO,"serverAdded(INServer server)",server);
        // The fail-fast iterator means adding or removing a listener from inside a callback can
        // throw ConcurrentModificationException. A listener that throws also stops delivery to the
        // ones after it.
        for( ServerAndWifiListener l: listeners ) {
            l.onServerAdded(server);
        }
    }

    @Override
    public final void onServerRemoved(INServer server) {
        logger.log(Level.INFO,"serverRemoved(server)",server);
        for( ServerAndWifiListener l: listeners ) {
            l.onServerRemoved(server);
        }
    }

    @Override
    public final void onRendererAdded(Renderer renderer) {
        logger.log(Level.INFO,"rendererAdded(renderer)",renderer);
        for( ServerAndWifiListener l: listeners ) {
            l.onRendererAdded(renderer);
        }
    }

    @Override
    public final void onRendererRemoved(Renderer renderer) {
        logger.log(Level.INFO,"rendererRemoved(renderer)",renderer);
        for( ServerAndWifiListener l: listeners ) {
            l.onRendererRemoved(renderer);
        }
    }

    @Override
    public final void onWifiConnected() {
        logger.log(Level.INFO,"onWifiConnected()");
        for( ServerAndWifiListener l: listeners ) {
            l.onWifiConnected();
        }
    }

    @Override
    public final void onWifiDisconnected() {
        logger.log(Level.INFO,"onWifiDisconnected()");
        for( ServerAndWifiListener l: listeners ) {
            l.onWifiDisconnected();
        }
    }


}
