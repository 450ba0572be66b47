package com.pelrozo.dlna.ctrl.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.Aliasable;

import java.util.List;

import unnamed.DebugLog;

/**
 * Modal dialog for entering an attribute's alias.
 *
 */
public final class RenameDialog extends Dialog implements View.OnClickListener {
    /**
     * Class used for debug logging.
     */
    private Class logClass = getClass();
    /**
     * The alias entry box.
     */
    private EditText aliasEdit = null;
    /**
     * The UI manipulator of Name block.
     */
    private TextView nameText = null;
    /**
     * The item whose alias to be edited.
     */
    private Aliasable item = null;
    /**
     * An optional list of items whose aliases must not be reused.
     */
    private List<? extends Aliasable> items = null;

    /**
     * Construct and bind to the given parent activity.
     *
     * @param toContext Parent context
     */
    public RenameDialog(Context toContext) {
        super(toContext);
    }

    /**
     * Set the item whose alias to be changed.
     *
     * @param anItem item whose alias is changed by this dialog.
     */
    public void setItem(Aliasable anItem) {
        item = anItem;
    }

    /**
     * Set an optional list of items which already is named as the
     * currently entered text during item renaming.
     *
     * @param list list of existing names.
     */
    public void setItems(List<? extends Aliasable> list) {
        items = list;
    }

    /**
     * Construct the dialog.
     * @param savedInstanceState State of the app previously stored.
     * @see Dialog#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setItem() must be called before the first show, since item is dereferenced here.
        // onCreate runs once per instance, so a later setItem() does not refresh the fields.
        DebugLog.enter(logClass, "onCreate(savedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_dialog);
        setTitle("Rename");
        nameText = (TextView) findViewById(R.id.ad_tv_name_value);
        aliasEdit = (EditText) findViewById(R.id.ad_tv_alias_value);
        nameText.setText(item.getName());
        // Prefill with the current alias, or with the name when there is none, so editing starts
        // from the text the user sees.
        if (item.getAlias() != null) {
            aliasEdit.setText(item.getAlias());
        } else {
            aliasEdit.setText(item.getName());
        }
        setCancelable(true);
        Button okButton = (Button) findViewById(R.id.rn_bt_ok);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.rn_bt_cancel);
        cancelButton.setOnClickListener(this);
        DebugLog.exit(logClass, "onCreate(savedInstanceState)");
    }

    /**
     * Listener of the button press event.
     */
    @Override
    public void onClick(View view) {
        DebugLog.enter(logClass, "onClick(view)");
        switch (view.getId()) {
        case R.id.rn_bt_ok:
            boolean anyDuplicate = false;
            // The text from the EditText is never null, so the null check below always passes; an
            // empty entry is accepted and stored as the alias.
            String alias = aliasEdit.getText().toString();
            // With no list set, no duplicate check is made and any alias is accepted.
            if (items != null) {
                // A ClassCastException ends the scan early; the alias is then accepted unless a
                // duplicate was already found.
                try {
                    for (Aliasable anotherItem : items) {
                        // Identity comparison skips the item being renamed, so keeping its own
                        // alias is not treated as a duplicate.
                        if (anotherItem == item) {
                            continue;
                        }
                        if (alias != null) {
                            // Case-insensitive, so "Kitchen" clashes with "kitchen". Another item
                            // with a null alias never matches.
                            if (alias.equalsIgnoreCase(anotherItem.getAlias())) {
                                anyDuplicate = true;
                                Animation shake = AnimationUtils.loadAnimation(
                                        getContext(), R.anim.shake);
                                aliasEdit.startAnimation(shake);
                                // The dialog stays open after the shake so the user can correct
                                // the entry.
                                break;
                            }
                        }
                    }
                } catch (ClassCastException cce) {
                    // ignore this exception
                }
            }
            if (!anyDuplicate) {
                // setAlias is only called on a real change; a null current alias always counts as
                // a change.
                if (!alias.equals(item.getAlias())) {
                    item.setAlias(alias);
                }
                dismiss();
            }
            break;
        case R.id.rn_bt_cancel:
                // cancel() rather than dismiss(), so a cancel listener also fires and the alias is
                // left unchanged.
                cancel();
            break;
        default:
            break;
        }
        DebugLog.exit(logClass, "onClick(view)");
    }
}
