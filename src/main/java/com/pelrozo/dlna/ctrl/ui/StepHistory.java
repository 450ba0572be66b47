package com.pelrozo.dlna.ctrl.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.qa.ErrorReporter;
import unnamed.Checks;
import unnamed.InternalException;

/**
 * Maintains a list of {@link BrowseStep}s.
 */
public final class StepHistory implements ConnectionCallback {

	private String className = getClass().getName();
	private java.util.logging.Logger logger = java.util.logging.Logger.getLogger(className);

	private List<BrowseStep> steps = new ArrayList<BrowseStep>();
	/**
	 * Stays -1 until the first push, then holds the index of the current step in steps; pushStep
	 * returns it and popStep, gotoLevel and getCurrentStep rely on it.
	 */
	private int level = -1;

	{
		logger.logp(Level.FINE, className, "()", "Object constructed.");
	}

	public StepHistory() {
	}

	/**
	 * Clears previous navigation stack.
	 */
	@Override
	public final void start() {
		logger.entering(className, "init()");
		steps.clear();
		level = -1;
		logger.exiting(className, "init()");
	}
	
	@Override
	public final void stop() {
		
	}

	/**
	 * Adds a new step.
	 * 
	 * @param step
	 * 
	 * @return    the new level
	 */
	public final int pushStep(BrowseStep step) {
		logger.entering(className, "stepForward(step)", step);
		Checks.checkNotNull("step", step);
		// add to current list
		steps.add(step);
		// The first push moves level from -1 to 0, so the root step sits at level 0.
		level++;
		logger.exiting(className, "stepForward(step)");
		return level;	}

	/**
	 * Restores previous navigation.
	 * 
	 * @see #getLevel()
	 * @throws InternalException on level <= 0
	 * 
	 */
	public final BrowseStep popStep() {
		logger.entering(className, "stepBackword()");
		// root level not to remove
		if (level <= 0) {
			logger.exiting(className, "stepBackword()");
			throw new InternalException("stepBackword() from level " + level);
		}
		// a leaf node to back from
		steps.remove(level);
		// backword
		level--;
		BrowseStep ret =  getCurrentStep();
		logger.exiting(className, "stepBackword()", ret);
		return ret;
	}

	/**
	 * Collapses all levels below the given level.
	 * 
	 * @param level  must not be negative
	 * 
	 */
	public final BrowseStep gotoLevel(int level) {
		logger.entering(className, "gotoBackToLevel(level)", level);
		if (level < 0) {
			logger.exiting(className, "gotoBackToLevel(level)");
			throw new IllegalArgumentException("gotoBackToLevel(int level)" + level);
		}
		this.level = level;
		// Drops every step above the given level; a level at or past the list size removes
		// nothing, and getCurrentStep then clamps level to the last step.
		for (int i = steps.size() - 1; i > level; i--) {
			steps.remove(i);
		}
		BrowseStep ret = getCurrentStep(); 
		// Clear children at root level
		if (level == 0) {
			ret.setChildren(null);
		}
		logger.exiting(className, "gotoBackToLevel(level)", ret);
		return ret;
	}
	
	/**
	 * Selects a sibling node of current list.
	 * 
	 * @param position sibling index
	 * 
	 */
	public final BrowseStep selectSibling(int position) {
		logger.entering(className, "gotoSibling(position)", position);
		BrowseStep cur = getCurrentStep();
		cur.setIndex(position);
		// The cached children belong to the previous sibling.
		cur.setChildren(null);
		BrowseStep ret = getCurrentStep();
		logger.exiting(className, "gotoSibling(position)", ret);
		return ret;
	}

	// ------- accessors & mutators

	public final int getLevel() {
		return level;
	}

	public final BrowseStep getCurrentStep() {
		logger.entering(className, "getCurrentStep()");
		BrowseStep ret;
		// An out-of-range level is reported and clamped, not thrown; with no steps at all,
		// steps.get still throws IndexOutOfBoundsException.
		if (level < 0) {
			ErrorReporter.instance.reportLabel(ErrorReporter.ErrorSite.PATH_MGR_GETCURRENTSTEP, level);
			level = 0;
		} else if (level >= steps.size()) {
			ErrorReporter.instance.reportLabel(ErrorReporter.ErrorSite.PATH_MGR_GETCURRENTSTEP, level);
			level = steps.size() - 1;
		}
		ret = steps.get(level);
		logger.exiting(className, "getCurrentStep()");
		return ret;
	}
	
	public final List<BrowseStep> getSteps() {
		// Returns the live list, so changes made through it change the history.
		return steps;
	}

}
