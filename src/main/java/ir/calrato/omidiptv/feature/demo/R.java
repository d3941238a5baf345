package ir.calrato.omidiptv.feature.demo;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int chicken_strips = 2131230849;
        public static int coca = 2131230850;
        public static int doner = 2131230856;
        public static int fried_chicken = 2131230857;
        public static int hamburger = 2131230858;
        public static int hotdog = 2131230860;
        public static int invoice_bg = 2131230883;
        public static int pepsi = 2131231011;
        public static int pizza = 2131231012;
        public static int pool_bg = 2131231013;
        public static int potato = 2131231014;
        public static int restaurant_bg = 2131231016;
        public static int sprite = 2131231018;

        private drawable() {
        }
    }

    public static final class string {
        public static int invoice_entrance_date = 2131951721;
        public static int invoice_exit_date = 2131951722;
        public static int invoice_guest = 2131951723;
        public static int invoice_invoice = 2131951724;
        public static int invoice_item = 2131951725;
        public static int invoice_price = 2131951726;
        public static int invoice_price_unit = 2131951727;
        public static int invoice_total_price = 2131951728;

        private string() {
        }
    }
}
