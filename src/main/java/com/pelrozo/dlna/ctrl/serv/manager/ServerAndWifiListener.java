/*
 * Six callbacks for servers and renderers appearing or disappearing and Wi-Fi switching on or off,
 * implemented by both the broadcaster and the thread-hopping forwarder.
 */
package com.pelrozo.dlna.ctrl.serv.manager;

import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

public interface ServerAndWifiListener {
    void onWifiConnected();
    void onServerAdded(INServer server);
    void onRendererAdded(Renderer renderer);
    void onWifiDisconnected();

    void onServerRemoved(INServer server);

    void onRendererRemoved(Renderer renderer);

}
