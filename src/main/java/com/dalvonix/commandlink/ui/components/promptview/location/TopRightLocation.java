package com.dalvonix.commandlink.ui.components.promptview.location;

import android.view.View;

public class TopRightLocation implements ICalculateLocation {

    @Override
    public int[] calculate(int[] anchorLocation, View contentView, View anchorView) {
        int[] result = new int[2];

        int distance = anchorView.getWidth() - contentView.getWidth();
        result[0] = anchorLocation[0] - distance;
        result[1] = anchorLocation[1] - anchorView.getHeight();

        return result;
    }
}
