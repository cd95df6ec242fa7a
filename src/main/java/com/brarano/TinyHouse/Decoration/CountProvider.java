package com.brarano.TinyHouse.Decoration;

/**
 * A simple interface for providing a number of elements.
 */
public interface CountProvider<T> {

	/**
	 * Gets the number of elements.
	 */
	int getCount();
}
