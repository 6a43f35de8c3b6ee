/* Working replacement of android-wheel's OnWheelChangedListener (not served by the registry). */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /** The wheel's current item went from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
