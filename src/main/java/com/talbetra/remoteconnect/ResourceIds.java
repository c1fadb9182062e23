/*
 * Groups int fields by category into nested classes named color, drawable, integer, mipmap, raw,
 * string, style and xml. No class here can be instantiated. Every field is public static but not
 * final, so its value is not a compile-time constant and any code in the process can reassign it.
 */
package com.talbetra.remoteconnect;

public final class ResourceIds {
    /**
     * The private constructor keeps the outer class from being instantiated; it only serves as a
     * namespace.
     */
    private ResourceIds() {}

    /**
     * Fields are read by qualified name, e.g. ResourceIds.color.colorPrimary. Because they are not
     * final, each read is a field load at run time rather than an inlined value.
     */
    public static final class color {
        public static int colorPrimary = 2131099703;
        public static int colorPrimaryDark = 2131099704;
        public static int iconBackground = 2131099770;
        public static int notification_icon_color = 2131099852;
        public static int splashscreen_background = 2131099869;

        /**
         * Like every nested class here, this one has a private constructor and only holds static
         * fields.
         */
        private color() {}
    }

    /**
     * Values rise down each list but with gaps, e.g. 2131230806 then 2131230863, so one value
     * cannot be derived from another by adding an offset.
     */
    public static final class drawable {
        public static int assets_icon = 2131230806;
        public static int ic_launcher_background = 2131230863;
        public static int notification_icon = 2131230895;
        public static int rn_edit_text_material = 2131230910;
        public static int splashscreen_logo = 2131230914;

        private drawable() {}
    }

    /**
     * Lowercase nested class names are legal Java and do not clash with java.lang classes such as
     * Integer or String, since identifiers are case-sensitive.
     */
    public static final class integer {
        public static int react_native_dev_server_port = 2131427348;

        private integer() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {}
    }

    /**
     * Every field name here, however long, is a plain Java identifier. Code refers to it by exact
     * spelling, so renaming one breaks each reader at compile time.
     */
    public static final class raw {
        public static int keep = 2131755009;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131755010;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131755011;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131755012;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131755013;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131755014;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131755015;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131755016;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131755017;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131755018;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131755019;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131755020;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131755021;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131755022;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131755023;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131755024;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131755025;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131755026;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131755027;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131755028;

        private raw() {}
    }

    /**
     * Since these ints are not constant variables, none of them can serve as a switch case label
     * or an annotation element value.
     */
    public static final class string {
        public static int app_name = 2131820575;
        public static int expo_splash_screen_resize_mode = 2131820656;
        public static int expo_splash_screen_status_bar_translucent = 2131820657;
        public static int gcm_defaultSenderId = 2131820672;
        public static int google_api_key = 2131820676;
        public static int google_app_id = 2131820677;
        public static int google_crash_reporting_api_key = 2131820678;
        public static int google_storage_bucket = 2131820679;
        public static int media_projection_notification_text = 2131820692;
        public static int media_projection_notification_title = 2131820693;
        public static int ongoing_notification_channel_name = 2131820734;
        public static int project_id = 2131820741;
        public static int react_native_dev_server_ip = 2131820745;
        public static int remote_control_accessibility_description = 2131820746;
        public static int remote_control_accessibility_label = 2131820747;
        public static int remote_control_ime_label = 2131820748;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886090;
        public static int Theme_App_SplashScreen = 2131886482;

        private style() {}
    }

    /**
     * The largest literal here, 2132017156, stays below Integer.MAX_VALUE of 2147483647, so every
     * value in the class fits an int without overflow.
     */
    public static final class xml {
        public static int accessibility_service_config = 2132017152;
        public static int remote_control_ime = 2132017156;

        private xml() {}
    }
}
