/*
 * Adapts an array of any element type to the wheel's text adapter, showing CharSequence elements
 * as they are and anything else through toString.
 */
package com.lornedex.count.widget.wheel;

import android.content.Context;

public class PlatesWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;
    /**
     * Constructor
     */
    public PlatesWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence sequence = null;
        // An index outside the array yields null text instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            sequence = item instanceof CharSequence ?
                    (CharSequence) item : item.toString();
        }

        return sequence;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
