/*
 * Collects the four message-board drawable ids so MessageBoard can pick an indicator background by
 * severity.
 */
package unnamed;

import com.pelrozo.dlna.ctrl.R;

public final class MessageBoardIcons
{
	public static final int ic_ab_message_error = R.drawable.ic_ab_message_error;
	public static final int ic_ab_message_info = R.drawable.ic_ab_message_info;
	public static final int ic_ab_message_verbose = R.drawable.ic_ab_message_verbose;
	public static final int ic_ab_message_warn = R.drawable.ic_ab_message_warn;
}
