/*
 * Run by a timer after the first back press; clearing the flag makes the next press count as a
 * first press again.
 */
package com.pelmetor.pelmetor;

import java.util.TimerTask;

/**
 * Ends the 3 s window in which a second back press exits the main screen.
 */
public class ExitTimerTask extends TimerTask {

	private final MainActivity activity;

	public ExitTimerTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isWaittingExit = false;
	}
}
