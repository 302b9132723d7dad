package com.mm.beauty.orientation;

import android.support.annotation.IntRange;

/**
 * State 0 is portrait, 1 is left and 2 is right, matching the callbacks fired on entry.
 */
public abstract class OrientationStateMachine implements OrientationSensor.OrientationListener {

	private int state = 0;

	private long lastChangeTime = 0;

	@Override
	public final void onOrientationChanged(@IntRange(from = 0, to = 359)
		                                           int degrees) {
		// Readings inside the window are dropped, not queued. lastChangeTime starts at 0, so the
		// first reading always passes.
		if ((System.currentTimeMillis() - lastChangeTime) <= getDebounceInterval()) {
			return;
		}
		switch (state) {
			case 0:
				// The thresholds differ by direction to add hysteresis. Left is entered at 181 to
				// 290 but left back to portrait only above 290 or below 70. A reading of 0, which
				// the sensor also sends when lying flat, moves states 1 and 2 to 0.
				if (degrees <= 290 && degrees > 180) {
					state = 1;
					lastChangeTime = System.currentTimeMillis();
					enterLeft();
				}
				else if (degrees >= 70 && degrees < 180) {
					state = 2;
					lastChangeTime = System.currentTimeMillis();
					enterRight();
				}
				break;
			case 1:
				if (degrees > 290 || degrees < 70) {
					state = 0;
					lastChangeTime = System.currentTimeMillis();
					enterPortrait();
				}
				else if (degrees <= 110) {
					state = 2;
					lastChangeTime = System.currentTimeMillis();
					enterRightFromLeft();
				}
				break;
			case 2:
				if (degrees < 70 || degrees > 290) {
					state = 0;
					lastChangeTime = System.currentTimeMillis();
					enterPortrait();
				}
				else if (degrees >= 250) {
					state = 1;
					lastChangeTime = System.currentTimeMillis();
					enterLeftFromRight();
				}
				break;
			// Not reached: state is only ever set to 0, 1 or 2.
			default:
				break;
		}
	}

	protected abstract void enterLeft();

	protected abstract void enterRight();

	protected abstract void enterPortrait();

	protected abstract void enterRightFromLeft();

	protected abstract void enterLeftFromRight();

	protected long getDebounceInterval() {
		return 0;
	}

}
