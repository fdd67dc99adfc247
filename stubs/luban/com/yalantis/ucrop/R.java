// Stand-in for the R class the uCrop library's AAR would generate (no such library is on the
// class path). Only the dimen names the tree reads (com/mobile/testDemo/LivePlayerActivity, as
// switch-case labels and view ids), distinct from each other and from top.zibin.luban.R.
package com.yalantis.ucrop;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7e050011;
        public static final int abc_dialog_list_padding_top_no_title = 0x7e050012;

        private dimen() {
        }
    }
}
