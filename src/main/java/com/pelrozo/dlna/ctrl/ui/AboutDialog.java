package com.pelrozo.dlna.ctrl.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.R;

import unnamed.DebugLog;

/**
 * Popup dialog showing 'About...'
 *
 */
public final class AboutDialog extends Dialog {
    /**
     * Class used for debug logging.
     */
    private Class logClass = getClass();
    /**
     * Scroll view control.
     */
    private TextView textView = null;

    /**
     * Construct with a given parent context.
     *
     * @param toContext
     *            Parent context.
     */
    public AboutDialog(Context toContext) {
        super(toContext);
    }

    /**
     * Initialize the dialog data.
     *
     * @param savedInstanceState
     *            Bundle data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.enter(logClass, "onCreate(savedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scroll_text);
        setTitle("About...");
        setCancelable(true);
        // Must follow setContentView; before the layout is set, the lookup finds nothing.
        textView = (TextView) findViewById(R.id.st_tv_text);
        DebugLog.exit(logClass, "onCreate(savedInstanceState)");
    }

    /**
     * Runs each time the dialog is shown, after onCreate has set textView, so the HTML text is
     * read and parsed again on every show.
     */
    @Override
    public void onStart() {
        String message = getContext().getResources().getString(
                R.string.str_release_about);
        // Without this movement method, links in the parsed HTML are drawn but do not respond to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(message));
    }
}
