/*
 * Turns the debounced left, right and portrait transitions of OrientationStateMachine into a
 * rotation angle in degrees, which callers read with getAngle.
 */
package com.mm.beauty.orientation;

public final class DeviceRotationTracker extends OrientationStateMachine {

	/**
	 * Holds 0 for portrait, 270 after entering left and 90 after entering right; it starts at 0.
	 */
	private float rotation;

	private float pendingAngle = 0;

	/*
	 * (non-Javadoc)
	 * @see com.mm.beauty.orientation.OrientationStateMachine#enterLeft()
	 */
	@Override
	protected final void enterLeft() {
		pendingAngle = 90;
		updateAngle();
	}

	/*
	 * (non-Javadoc)
	 * @see com.mm.beauty.orientation.OrientationStateMachine#enterRight()
	 */
	@Override
	protected final void enterRight() {
		pendingAngle = -90;
		updateAngle();
	}

	/*
	 * (non-Javadoc)
	 * @see com.mm.beauty.orientation.OrientationStateMachine#enterPortrait()
	 */
	@Override
	protected final void enterPortrait() {
		pendingAngle = 0;
		updateAngle();
	}

	/*
	 * (non-Javadoc)
	 * @see com.mm.beauty.orientation.OrientationStateMachine#enterRightFromLeft()
	 */
	@Override
	protected final void enterRightFromLeft() {
		pendingAngle = -90;
		updateAngle();
	}

	/*
	 * (non-Javadoc)
	 * @see com.mm.beauty.orientation.OrientationStateMachine#enterLeftFromRight()
	 */
	@Override
	protected final void enterLeftFromRight() {
		pendingAngle = 90;
		updateAngle();
	}

	private void updateAngle() {
		// Nonzero angles are shifted by 180, so 90 becomes 270 and -90 becomes 90, while 0 stays
		// 0.
		rotation = (pendingAngle == 0 ? 0 : (pendingAngle + 180));
	}

	/* Minimum time in milliseconds between two orientation changes */
	@Override
	protected final long getDebounceInterval() {
		// The state machine compares with <=, so a reading exactly 1000 ms after the last change
		// is still ignored.
		return 1000;
	}

	public final float getAngle() {
		return rotation;
	}

}
