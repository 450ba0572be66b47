package com.pelrozo.dlna.ctrl.ui;

/**
 * HEX needs "ff" in front to create INT.
 */
public final class UiColors {

	/**
	 * Public mutable statics: assigning one changes the color for every later reader.
	 */
	public static int colorDark = 0xff8898b0;
	
	public static int colorTransparent = 0x00000000;
	
	public static int colorAccent = 0xff477e4a;
	
	public static int colorMuted = 0xff7b4b74;

}
