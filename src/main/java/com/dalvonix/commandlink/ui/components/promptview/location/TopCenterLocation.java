/*
 * Centres a popup horizontally over its anchor and places it above, with its bottom at the
 * anchor's top; anchor y 500 and popup height 80 give y 420.
 */
package com.dalvonix.commandlink.ui.components.promptview.location;

import android.view.View;

public class TopCenterLocation implements ICalculateLocation {

    @Override
    public int[] calculate(int[] anchorLocation, View anchorView, View contentView) {
        int[] result = new int[2];

        int halfDistance = (contentView.getWidth() - anchorView.getWidth()) / 2;
        result[0] = anchorLocation[0] - halfDistance;
        result[1] = anchorLocation[1] - contentView.getHeight();

        return result;
    }
}
