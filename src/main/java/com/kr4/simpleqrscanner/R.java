package com.kr4.simpleqrscanner;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131493073;
        public static final int viewfinder_laser = 2131493075;
        public static final int viewfinder_mask = 2131493076;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837686;
    }
    public static final class string {
        public static final int app_name=2131165248;
    }
    public static final class style {
        public static final int AppBaseTheme=2131361803;
        /**
 Application theme.
         */
        public static final int AppTheme=2131361804;
    }
}
