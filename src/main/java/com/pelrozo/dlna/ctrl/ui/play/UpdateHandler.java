/*
 * Runs the progress refresh loop: each REFRESH message calls refreshProgress, which may post the
 * next REFRESH, and any other message code is ignored.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
    static final int REFRESH = 1;
    private PlaybackController controller;

    UpdateHandler(PlaybackController controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case REFRESH:
            controller.progressTracker.refreshProgress();
            break;
        }
    }
}
