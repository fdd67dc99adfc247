// Stand-in for the wheel-picker library's pick callback (cn.addapp.pickers.listeners.OnItemPickListener,
// not served).
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {

    /**
     * Called when the user confirms the picker, with the selected position and item.
     */
    void onItemPicked(int index, T item);
}
