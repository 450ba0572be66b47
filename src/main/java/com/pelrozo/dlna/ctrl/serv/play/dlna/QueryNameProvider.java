/*
 * Names a query callback's fetched value for DlnaRenderer error messages.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna;

public interface QueryNameProvider {
	
	public abstract String getQueryName(); 

}
