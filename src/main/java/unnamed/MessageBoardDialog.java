/*
 * Full-screen, cancelable dialog that shows a scrolling block of text. setContent stores the title
 * and body; onCreate builds the scroll layout and applies the title, and onStart fills the text
 * view each time the dialog starts, parsing the body as HTML with clickable links.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public final class MessageBoardDialog extends Dialog
{
	
	private Class ownerClass;
	private ScrollView scrollView;
	private TextView textView;
	private String title;
	private String html;
	private boolean isHtml;

	
	public MessageBoardDialog(Context context) {
		super(context);
		ownerClass = this.getClass();
		
		scrollView = new ScrollView(context);
		textView = new TextView(context);
	}
	
	/**
	 * Must be called before show, because onCreate reads the title and onStart reads the body.
	 */
	public final void setContent(String title, String body, boolean html) {
		this.title = title;
		this.html = body;
		this.isHtml = true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// These DebugLog calls do nothing while DebugLog is muted.
		DebugLog.enter(ownerClass, "onCreate(savedInstanceState)");
		super.onCreate(savedInstanceState);
		scrollView.addView(textView);
		setContentView(scrollView);
		// The window is stretched to fill the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setTitle(title);
		setCancelable(true);
		DebugLog.exit(ownerClass, "onCreate(savedInstanceState)");
	}
	
	@Override
	public final void onStart() {
		if (isHtml) {
			// Makes links inside the HTML clickable.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(Html.fromHtml(html));
		} else {
			textView.setText(html);
		}
     }

}
