// Stand-in for the R class the Luban library's AAR would generate (top.zibin:Luban is not served by
// the Maven mirror). Only the dimen names the tree reads (com/mobile/testDemo/*, as switch-case
// labels and view ids), each a distinct constant in a range the app's own aapt ids do not use.
package top.zibin.luban;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int abc_action_bar_content_inset_material = 0x7e050001;
        public static final int abc_action_bar_content_inset_with_nav = 0x7e050002;
        public static final int abc_action_bar_default_height_material = 0x7e050003;
        public static final int abc_dialog_fixed_height_major = 0x7e050004;
        public static final int abc_dialog_fixed_height_minor = 0x7e050005;
        public static final int abc_dialog_fixed_width_major = 0x7e050006;
        public static final int abc_dialog_min_width_major = 0x7e050007;
        public static final int abc_dialog_min_width_minor = 0x7e050008;
        public static final int abc_disabled_alpha_material_dark = 0x7e050009;

        private dimen() {
        }
    }
}
