package com.velnotix;

public final class R {
    public static final class string {
        public final static int changelog_title = 2131230720;
        public final static int changelog_close = 2131230721;
    }

    public static final class style {
        public final static int AppBaseTheme = 2131296256;
        public final static int AppTheme = 2131296257;
    }

    public static final class xml {
        public final static int changelog = 2131034113;
    }
}
