package com.dalvonix.commandlink.ui.components.promptview;

import com.dalvonix.commandlink.ui.components.promptview.location.BottomCenterLocation;
import com.dalvonix.commandlink.ui.components.promptview.location.ICalculateLocation;
import com.dalvonix.commandlink.ui.components.promptview.location.TopCenterLocation;
import com.dalvonix.commandlink.ui.components.promptview.location.TopLeftLocation;
import com.dalvonix.commandlink.ui.components.promptview.location.TopRightLocation;

/**
 * Where a prompt shows relative to its anchor.
 */
public enum Location {
    TOP_LEFT(new TopLeftLocation()),
    TOP_CENTER(new TopCenterLocation()),
    TOP_RIGHT(new TopRightLocation()),
    BOTTOM_CENTER(new BottomCenterLocation());

    ICalculateLocation calculateLocation;

    Location(ICalculateLocation calculateLocation) {
        this.calculateLocation = calculateLocation;
    }
}
