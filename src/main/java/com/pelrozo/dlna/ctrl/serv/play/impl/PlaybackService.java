/*
 * Android service that hosts playback of a media queue: onCreate builds a QueuePlayer on the first
 * renderer from DlnaServices, wraps it in a QueueController and registers a NotificationServant
 * for queue and track events. Bound clients reach the controller through LocalBinder, while a
 * started intent carries an action that maps to play, previous, next, toggle pause, pause or stop.
 * The service returns START_STICKY, stops itself on unbind only when nothing is playing, and
 * flushes the controller on destroy.
 */
package com.pelrozo.dlna.ctrl.serv.play.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.ui.play.NotificationServant;

import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.TypeChecks;

/**
 * This is a {@linkplain Service} component which manages the actual play back
 * task based on a list of medias.
 */
public class PlaybackService extends Service {
    private final String className = getClass().getName();
    private final Logger logger = Logger.getLogger(className);

    /**
     * Created in onCreate and set to null in onDestroy, so LocalBinder hands out null once the
     * service is destroyed.
     */
    protected QueueController controller;
    private QueuePlayer session;
    private NotificationServant uiListener;
    /**
     * Id of the latest start request; onUnbind passes it to stopSelf, so a start that arrives
     * later keeps the service alive.
     */
    private int startId;
    private boolean stopped = false;

    /*
     * 步骤一: 首先继承Binder类.
     */
    public final class LocalBinder extends Binder {
        private PlaybackService service;

        /**
         * Keeps the outer service rather than its controller, so getController reads the field at
         * call time.
         */
        public LocalBinder() {
            this.service = PlaybackService.this;
        }

        /**
         * @return the controller of this service
         */
        public final QueueController getController() {
        	return service.controller;
        }
    }

    private LocalBinder binder = new LocalBinder ();
    
    /**
     * 空构造函数.
     */
    public PlaybackService() {
        super();
        this.logger.logp(Level.FINE, this.className, "()", "Object constructed.");
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     * 创建 Service 服务时候回调, 是系统调用的serivce的第一个方法, 可以在此完成service的初始化工作, 该方在生命周期内仅调用一次.
     */
    @Override
    public void onCreate() {
        final String sig = "onCreate()";
        logger.entering(className, sig);
        super.onCreate();
        
        /* 创建媒体播放器对象 */
        this.session = new QueuePlayer(this);
        // The local renderer that DlnaServices lists first, so the renderer selector shows it as current.
        this.session.setRenderer(DlnaServices.getInstance().getRenderers().get(0));
        this.controller = new QueueController(session);
        this.uiListener = new NotificationServant(this);
        this.controller.addListener(uiListener);
        // The servant is registered for both queue events and track events.
        this.controller.addTrackListener(uiListener);
        logger.exiting(this.className, sig);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     * 当其他组件通过 bindService() 方法绑定到本服务的时候回调, 用于得到回调的binder对象. 第一次通过此方法得到BInder对象.
     * 下次可以通过 onRebind() 来获得.
     */
    @Override
    public IBinder onBind(Intent intent) {
        final String sig = "onBind(intent)";
        logger.entering(className, sig, intent);
        logger.info("Service bound.");
        logger.exiting(className, sig);
        return this.binder;
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onRebind(android.content.Intent)
     * 在 onUnbind() 方法被调用后, 生命周期再次进入绑定状态, 会走此方法.
     */
    @Override
    public void onRebind(final Intent intent) {
        final String sig = "onRebind(intent)";
        logger.entering(className, sig, intent);
        logger.info("Service re-bound.");
        logger.exiting(className, sig);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     * 通过 startService() 启动服务时候回调.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int start) {
        final String sig = "onStartCommand(intent, flags, startId)";
        logger.entering(className, sig, start);
        
        this.startId = start;
        // The system can restart a sticky service with a null intent; in that case no command
        // runs.
        if (intent != null) {
            final String cmd = intent.getAction();
            if ("com.pelrozo.dlna.ctrl.PLAY".equals(cmd)) {
                this.controller.play();
            } else if ("com.pelrozo.dlna.ctrl.PREVIOUS".equals(cmd)) {
                this.controller.previous();
            } else if ("com.pelrozo.dlna.ctrl.NEXT".equals(cmd)) {
                this.controller.next();
            } else if ("com.pelrozo.dlna.ctrl.TOGGLEPAUSE".equals(cmd)) {
                // Toggle picks from the controller's current state: pause while playing, otherwise
                // play.
                if (this.controller.isPlaying()) {
                    this.controller.pause();
                } else {
                    this.controller.play();
                }
            } else if ("com.pelrozo.dlna.ctrl.PAUSE".equals(cmd)) {
                this.controller.pause();
            } else if ("com.pelrozo.dlna.ctrl.STOP".equals(cmd)) {
                this.controller.stop();
            } else {
                // Any other action, a null action included, is passed to
                // TypeChecks.throwUnexpectedValue.
                TypeChecks.throwUnexpectedValue("cmd", cmd);
            }
        }
        logger.info("Servcie started.");
        logger.exiting(this.className, sig);
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     * 当所有客户端解除绑定时回调.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        final String sig = "onUnbind(intent)";
        logger.entering(className, sig, intent);
        // While the queue is still playing, the service stays alive after the last client unbinds.
        if (!this.session.isPlaying()) {
            /* 仅在没有待播放内容时停止服务. */
            stopSelf(this.startId);
            logger.info("Service unbound.");
            logger.exiting(className, sig);
        }
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     * 当服务停止时候做一些事情. 当通过 stopSelf() 方法停止服务, 则会走到此.
     */
    @Override
    public void onDestroy() {
        final String sig = "onDestroy()";
        
        logger.entering(className, sig);
        if (this.controller.isPlaying()) {
            logger.warning("Service is being destroied while playing");
        }

        // The controller is flushed before its reference and the session's are dropped.
        this.controller.flush();
        this.controller = null;
        this.session = null;
        super.onDestroy();
        logger.info("Servce destroied.");
        logger.exiting(className, sig);
    }

}
