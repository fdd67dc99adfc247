// Stand-in for the R class the Luban library's AAR would generate (top.zibin:Luban is not served by
// the Maven mirror). Only the dimen names the tree reads (com/mobile/testDemo/*, as switch-case
// labels and view ids), each the app's own value, as a library's R class in an app build has.
package top.zibin.luban;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int abc_action_bar_content_inset_material = com.dalvonix.commandlink.R.dimen.abc_action_bar_content_inset_material;
        public static final int abc_action_bar_content_inset_with_nav = com.dalvonix.commandlink.R.dimen.abc_action_bar_content_inset_with_nav;
        public static final int abc_action_bar_default_height_material = com.dalvonix.commandlink.R.dimen.abc_action_bar_default_height_material;
        public static final int abc_dialog_fixed_height_major = com.dalvonix.commandlink.R.dimen.abc_dialog_fixed_height_major;
        public static final int abc_dialog_fixed_height_minor = com.dalvonix.commandlink.R.dimen.abc_dialog_fixed_height_minor;
        public static final int abc_dialog_fixed_width_major = com.dalvonix.commandlink.R.dimen.abc_dialog_fixed_width_major;
        public static final int abc_dialog_min_width_major = com.dalvonix.commandlink.R.dimen.abc_dialog_min_width_major;
        public static final int abc_dialog_min_width_minor = com.dalvonix.commandlink.R.dimen.abc_dialog_min_width_minor;
        public static final int abc_disabled_alpha_material_dark = com.dalvonix.commandlink.R.dimen.abc_disabled_alpha_material_dark;

        private dimen() {
        }
    }
}
