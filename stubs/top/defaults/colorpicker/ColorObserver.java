// Stand-in for ColorPicker's ColorObserver (top.defaults:colorpicker, not served).
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
