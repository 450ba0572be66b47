/*
 * Click handler for the hint dialog's negative button: it calls the owning HintPrompter's onRemind
 * with its hint, which reschedules the hint and wakes any waiting caller.
 */
package com.pelrozo.dlna.ctrl.misc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.pelrozo.dlna.ctrl.misc.HintPrompter.HintHandler;
import com.pelrozo.dlna.ctrl.misc.Hints.Hint;

/**
 * RemindListener
 * 
 */
final class RemindListener implements OnClickListener {
	private HintHandler handler;
	private final Hint hint;

	RemindListener(final HintHandler handler, final Hint hint) {
		this.handler = handler;
		this.hint = hint;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		handler.owner.onRemind(hint);
	}

}
