/*
 * Wraps an array by reference, so later changes to its elements show on the next rebuild.
 */
package com.lornedex.count.widget.wheel;

import android.content.Context;

/**
 * 以数组为数据的文字滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			// Elements must not be null; non-text elements become text through toString.
			return item instanceof CharSequence ? (CharSequence) item : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
