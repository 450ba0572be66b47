package com.pelrozo.dlna.ctrl.ui.play;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.R;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

import unnamed.DebugLog;

/**
 * Dialog listing key/value properties as HTML text.
 */
public final class PropertiesDialog extends Dialog {
  private Class<? extends PropertiesDialog> ownerClass = this.getClass();

  private List<Pair<String, String>> properties;
  private TextView textView;

  public PropertiesDialog(final Context context) {
    super(context);
  }

  /**
   * Must be called before the dialog is shown. onStart iterates the list and throws
   * NullPointerException if it is null.
   */
  public final void setProperties(final List<Pair<String, String>> properties) {
    this.properties = properties;
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    DebugLog.enter(this.ownerClass, "onCreate(savedInstanceState)");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scroll_text);
    setTitle("Properties");
    setCancelable(true);
    textView = (TextView) findViewById(R.id.st_tv_text);
    DebugLog.exit(this.ownerClass, "onCreate(savedInstanceState)");
  }

  /**
   * Renders the properties as escaped HTML lines into the text view.
   */
  @Override
  public final void onStart() {
    // Rebuilt on every start, so changes to the list show the next time the dialog opens.
    StringBuilder sb = new StringBuilder();
    for (Pair<String, String> p : properties) {
      // Escaped so markup in keys or values shows as text instead of being read by Html.fromHtml.
      // For example, "a<b" becomes "a&lt;b".
      String key = StringEscapeUtils.escapeHtml4(p.first);
      String value = StringEscapeUtils.escapeHtml4(p.second);
      String line = String.format("<b><font color=\"#33B5E5\">%s : </font></b>%s<br/>", key, value);
      sb.append(line);
    }
    // Makes any links in the rendered text clickable.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setText(Html.fromHtml(sb.toString()));

  }
  

}
