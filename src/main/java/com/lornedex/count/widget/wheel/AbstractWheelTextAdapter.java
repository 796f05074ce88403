/*
 * WheelView asks for rows through getItem and getEmptyItem. Both build or reuse a TextView the
 * same way, so filled and empty rows get the same size.
 */
package com.lornedex.count.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字为项的滚轮适配器：每项是一个居中的 TextView，文字由子类的 getItemText 给出。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 第 index 项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		// Out of range gives an empty row instead of calling getItemText, so subclasses only ever
		// see valid indexes.
		if (index >= 0 && index < getItemsCount()) {
			textView.setText(getItemText(index));
		} else {
			textView.setText("");
		}
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	/**
	 * 项的文字在构造时给定、之后不变，没有数据变化要通知。
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			// Only a TextView is reused. WheelView passes null, so each row is a new view.
			return (TextView) convertView;
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// 8 dp in pixels, for example 16 at density 2, added above and below the text.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		textView.setPadding(0, padding, 0, padding);
		// One line per row keeps row heights equal, which WheelView relies on when it divides its
		// height by the row count.
		textView.setSingleLine(true);
		return textView;
	}
}
