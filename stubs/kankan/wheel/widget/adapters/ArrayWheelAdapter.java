/* Working replacement of android-wheel's ArrayWheelAdapter (not served by the registry): the wheel's items from an array. */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * An index out of range throws here; android-wheel gives null.
     */
    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
