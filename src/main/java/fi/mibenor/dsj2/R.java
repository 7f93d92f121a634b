package fi.mibenor.dsj2;

public final class R {
    private R() {}

    public static final class id {
        public static int button = 2131099696;
        public static int webview = 2131099748;

        private id() {}
    }

    public static final class layout {
        public static int dialog = 2131230724;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131427329;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131492864;

        private style() {}
    }
}
