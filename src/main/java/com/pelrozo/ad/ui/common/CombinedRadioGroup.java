/*
 * Lays out its children like a LinearLayout and makes its direct RadioGroup children behave as one
 * group. Each RadioGroup that is added is recorded and gets this object as its checked-change
 * listener. A check in any one of them then clears the checks in all the others.
 */
package com.pelrozo.ad.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines two or more {@link RadioGroup}s and ensures only one is checked at a
 * time.
 * <p>
 * Add {@link RadioGroup}s via {@link #addView(View)}
 * </p>
 */
public class CombinedRadioGroup extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

	private List<RadioGroup> groups = new ArrayList<RadioGroup>();

	public CombinedRadioGroup(final Context context) {
		super(context);
	}

	public CombinedRadioGroup(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
		if (child instanceof RadioGroup) {
			groups.add((RadioGroup) child);
			((RadioGroup) child).setOnCheckedChangeListener(this);
		}
		super.addView(child, index, params);
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		for (RadioGroup g : groups) {
			if (group != g) {
				// Detaching the listener first stops clearCheck's own change callback from
				// re-entering this method and clearing the group that was just checked.
				g.setOnCheckedChangeListener(null);
				g.clearCheck();
				g.setOnCheckedChangeListener(this);
			}
		}
	}
}
