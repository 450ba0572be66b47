/*
 * Puts the icon of an IconSource into an Android ImageView.
 */
package com.pelrozo.dlna.ctrl.serv.br;

import android.widget.ImageView;

public interface IconLoader {

    void loadIcon(IconSource source, ImageView imageView);
}
