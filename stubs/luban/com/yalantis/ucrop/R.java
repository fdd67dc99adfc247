// Stand-in for the R class the uCrop library's AAR would generate (no such library is on the
// class path). Only the dimen names the tree reads (com/mobile/testDemo/LivePlayerActivity, as
// switch-case labels and view ids), each the app's own value, as a library's R class in an app build has.
package com.yalantis.ucrop;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int abc_dialog_list_padding_bottom_no_buttons = com.dalvonix.commandlink.R.dimen.abc_dialog_list_padding_bottom_no_buttons;
        public static final int abc_dialog_list_padding_top_no_title = com.dalvonix.commandlink.R.dimen.abc_dialog_list_padding_top_no_title;

        private dimen() {
        }
    }
}
