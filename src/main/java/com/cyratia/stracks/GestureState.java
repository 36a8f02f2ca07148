package com.cyratia.stracks;

/**
 * The map gesture's state as MapTouchListener reports it: the touch state is 1 while two fingers
 * rotate the map and 0 otherwise, so a long press fires only when no rotation began since the
 * finger went down; currentState is the state a long press must find at 0.
 */
final class GestureState {
	final sTracksLayout layout;
	int currentState;

	GestureState(sTracksLayout layout) {
		this.layout = layout;
	}

	/**
	 * Read from the layout on each call; a long press needs 0 here.
	 */
	int getTouchState() {
		return layout.rotating ? 1 : 0;
	}
}
