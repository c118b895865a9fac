package com.belvira;

import android.view.MotionEvent;
import android.view.View;

/**
 * Remembers whether the last swipe on a view went right to left (RL). It never consumes the touch,
 * so clicks still reach the view; the click handler then reads getAction().
 */
public class SwipeDetector implements View.OnTouchListener {

	public enum Action {
		RL, // right to left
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
				action = deltaX > 0 ? Action.RL : Action.None;
			} else if (Math.abs(deltaY) > MIN_DISTANCE) {
				action = Action.None;
			}
			break;
		}
		return false;
	}
}
