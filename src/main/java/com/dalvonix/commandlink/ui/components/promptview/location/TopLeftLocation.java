/*
 * Places a popup above its anchor with left edges aligned and its bottom edge at the anchor's top
 * y.
 */
package com.dalvonix.commandlink.ui.components.promptview.location;

import android.view.View;

public class TopLeftLocation implements ICalculateLocation {

    @Override
    public int[] calculate(int[] anchorLocation, View anchorView, View contentView) {
        return new int[]{anchorLocation[0], anchorLocation[1] - contentView.getHeight()};
    }
}
