package com.dalvonix.commandlink.ui.components.promptview.location;

import android.view.View;

public class BottomCenterLocation implements ICalculateLocation {

    @Override
    public int[] calculate(int[] anchorLocation, View contentView, View anchorView) {
        int[] result = new int[2];

        int halfDistance = (anchorView.getWidth() - contentView.getWidth()) / 2;
        result[0] = anchorLocation[0] - halfDistance;
        result[1] = anchorLocation[1] + anchorView.getHeight();

        return result;
    }
}
