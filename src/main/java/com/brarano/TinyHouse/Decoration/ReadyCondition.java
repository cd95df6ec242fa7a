package com.brarano.TinyHouse.Decoration;

/**
 * A simple interface for checking whether some task is ready.
 */
public interface ReadyCondition {

	/**
	 * Checks whether the task is ready.
	 */
	boolean isReady();
}
