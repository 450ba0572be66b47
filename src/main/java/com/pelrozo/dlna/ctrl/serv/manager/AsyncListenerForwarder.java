/*
 * Moves listener events onto another thread. Each callback packs its code, and the server or
 * renderer if there is one, into a Message and posts it to EventHandler. handleMessage unpacks it
 * and calls the same method on target. Because Handler's no-argument constructor binds to the
 * Looper of the constructing thread, target receives every event on that thread, in the order the
 * events were sent.
 */
package com.pelrozo.dlna.ctrl.serv.manager;

import android.os.Handler;
import android.os.Message;

import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import unnamed.InternalException;

// Forwards listener events to the target on the thread owning the handler.
// Message codes: 2 server added, 4 server removed, 6 renderer added,
// 8 renderer removed, 10 wifi connected, 12 wifi disconnected.
public final class AsyncListenerForwarder implements ServerAndWifiListener {

    private String className = this.getClass().getName();
    protected ServerAndWifiListener target;
    private EventHandler handler;
    Logger logger = Logger.getLogger( className );
    private List<INServer> serversToBeAdded = new ArrayList<>();

    public AsyncListenerForwarder(ServerAndWifiListener target) {
        this.target = target;
        // Must run on a thread that has a Looper; the no-argument Handler constructor throws
        // otherwise.
        handler = new EventHandler();
    }

    @Override
    public final void onServerAdded(INServer server) {
        // obtainMessage takes a pooled Message with what already set; obj carries the argument
        // that handleMessage casts back.
        Message message = handler.obtainMessage(2);
        message.obj = server;
        handler.sendMessage( message );
    }

    @Override
    public final void onServerRemoved(INServer server) {
        Message message=handler.obtainMessage(4);
        message.obj = server;
        handler.sendMessage( message );
    }

    @Override
    public final void onRendererAdded(Renderer renderer) {
        Message message=handler.obtainMessage(6);
        message.obj = renderer;
        handler.sendMessage( message );
    }

    @Override
    public final void onRendererRemoved(Renderer renderer) {
        Message message=handler.obtainMessage(8);
        message.obj = renderer;
        handler.sendMessage( message );
    }

    @Override
    public final void onWifiConnected() {
        // The Wi-Fi events carry no payload, so obj stays unset.
        Message message=handler.obtainMessage(10);
        handler.sendMessage( message );
    }

    @Override
    public final void onWifiDisconnected() {
        Message message=handler.obtainMessage(12);
        handler.sendMessage( message );
    }

    public final class EventHandler extends Handler {

        /**
         * target is read when a message is handled, not when it is sent, so a change to target in
         * between sends earlier events to the new target.
         */
        private AsyncListenerForwarder owner;

        protected EventHandler() {
            super();
            owner = AsyncListenerForwarder.this;
        }

        @Override
        public final void handleMessage( Message msg ) {
            // Each cast relies on the payload type chosen by the matching sender method above.
            switch( msg.what ) {
                case 2:
                    owner.target.onServerAdded((INServer) msg.obj);
                    break;
                case 4:
                    owner.target.onServerRemoved((INServer) msg.obj);
                    break;
                case 6:
                    owner.target.onRendererAdded((Renderer) msg.obj);
                    break;
                case 8:
                    owner.target.onRendererRemoved((Renderer) msg.obj);
                    break;
                case 10:
                    owner.target.onWifiConnected();
                    break;
                case 12:
                    owner.target.onWifiDisconnected();
                    break;
                default:
                    // An unknown code throws on the looper thread, not on the sender's thread.
                    throw new InternalException( "Not supported event :" + msg.what );
            }
        }
    }



}
