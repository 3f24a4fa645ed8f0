package com.evvidor.kankan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a wheel as text, each shown through the item layout and the text view id given.
 */
public abstract class AbstractWheelTextAdapter {
	protected final Context context;
	private int itemResourceId;
	private int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The view of one item, or of an empty place when index is outside the items. */
	public View getItem(int index, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		TextView text = (TextView) view.findViewById(itemTextResourceId);
		text.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
		return view;
	}
}
