// Stand-in for the bottom-tabs library's callback (com.yinglan.alphatabs.OnTabChangedListner, not
// served; the spelling is the library's).
package com.yinglan.alphatabs;

public interface OnTabChangedListner {

    void onTabSelected(int tabNum);
}
