package com.dalvonix.commandlink.ui.components.promptview.location;

import android.view.View;

public interface ICalculateLocation {

    /**
     * @param contentView PopupWindow中显示的View
     * @param anchorLocation 锚View的位置 (x, y)
     * @return PopupWindow显示的位置（x, y）
     */
    public int[] calculate(int[] anchorLocation, View anchorView, View contentView);
}
