/*
 * Lists the numbers from minValue to maxValue inclusive, each item turning its index into minValue
 * plus that index and formatting it with String.format.
 */
package com.evvidor.kankan.adapters;

import android.content.Context;

/**
 * The numbers from minValue to maxValue, each written with the format given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so minValue 1 and maxValue 12 give 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.format(format, minValue + index);
	}
}
