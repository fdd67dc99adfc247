/*
 * Places a popup above its anchor with right edges aligned: anchor x 100, width 40 and popup width
 * 120 give x 20, so both end at 140.
 */
package com.dalvonix.commandlink.ui.components.promptview.location;

import android.view.View;

public class TopRightLocation implements ICalculateLocation {

    @Override
    public int[] calculate(int[] anchorLocation, View anchorView, View contentView) {
        int[] result = new int[2];

        int distance = contentView.getWidth() - anchorView.getWidth();
        result[0] = anchorLocation[0] - distance;
        result[1] = anchorLocation[1] - contentView.getHeight();

        return result;
    }
}
