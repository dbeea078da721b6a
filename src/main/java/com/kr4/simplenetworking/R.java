package com.kr4.simplenetworking;

public final class R {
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
