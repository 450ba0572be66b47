/*
 * Carries the image list and start position handed to the image viewer.
 */
package com.pelrozo.dlna.ctrl.ui;

import com.pelrozo.dlna.ctrl.serv.br.INLeaf;

import java.util.List;

public final class ImagePagerRequest {
	public List<? extends INLeaf> items;
	public int index;
}
