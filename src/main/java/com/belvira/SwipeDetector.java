package com.belvira;

import android.view.MotionEvent;
import android.view.View;

/**
 * Remembers the direction of the last swipe on a view. It never consumes the touch, so clicks
 * still reach the view; the click handler then reads getAction().
 */
public class SwipeDetector implements View.OnTouchListener {

	public enum Action {
		LR, // left to right
		RL, // right to left
		TB, // top to bottom
		BT, // bottom to top
		None
	}

	private static final int MIN_DISTANCE = 100;
	private float downX, downY;
	private Action action = Action.None;

	public Action getAction() {
		return action;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			action = Action.None;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float deltaX = downX - event.getX();
			float deltaY = downY - event.getY();
			if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaX) >= Math.abs(deltaY)) {
				action = deltaX > 0 ? Action.RL : Action.LR;
			} else if (Math.abs(deltaY) > MIN_DISTANCE) {
				action = deltaY > 0 ? Action.BT : Action.TB;
			}
			break;
		}
		return false;
	}
}
