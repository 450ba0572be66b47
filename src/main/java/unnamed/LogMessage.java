/*
 * Holds one message-board entry: its level, payload, toast request and dev flag, plus the time it
 * was created, which the constructor stamps.
 */
package unnamed;

import java.util.Date;
import java.util.logging.Level;

final class LogMessage {
	public Level level;
	public Object message;
	public boolean showToast;
	protected boolean dev;
	protected Date time;
	
	public LogMessage(boolean dev, Level messageLevel, Object message, boolean showToast)
	{
		super();
		this.dev = dev;
		this.time = new Date();
		this.level = messageLevel;
		this.message = message;
		this.showToast = showToast;
	}
	
	
	
}
