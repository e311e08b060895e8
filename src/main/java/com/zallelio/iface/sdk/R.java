package com.zallelio.iface.sdk;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090011;
        public static final int activity_vertical_margin=0x7f09004d;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020081;
    }
    public static final class id {
        public static final int action_settings=0x7f0e023f;
    }
    public static final class menu {
        public static final int main=0x7f100000;
    }
    public static final class string {
        public static final int action_settings=0x7f080096;
        public static final int app_name=0x7f08009a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000b;
        public static final int AppTheme=0x7f0a0091;
    }
}
