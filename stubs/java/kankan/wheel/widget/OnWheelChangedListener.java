/*
 * Stand-in for the Android-wheel library's kankan.wheel.widget.OnWheelChangedListener (not served by any registry).
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /** Called when the current item of the wheel has changed */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
