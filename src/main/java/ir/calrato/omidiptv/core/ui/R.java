package ir.calrato.omidiptv.core.ui;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int logo = 2131230936;
        public static int logo_full_white = 2131230937;
        public static int logo_white = 2131230938;

        private drawable() {
        }
    }

    public static final class font {
        public static int vazirmatn_black = 2131296256;
        public static int vazirmatn_bold = 2131296257;
        public static int vazirmatn_light = 2131296258;
        public static int vazirmatn_medium = 2131296259;
        public static int vazirmatn_regular = 2131296260;
        public static int vazirmatn_thin = 2131296261;

        private font() {
        }
    }
}
