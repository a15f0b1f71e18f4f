package com.valdano.intent.sdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static int fragment_container_core_view = 2131296380;
        public static int progressBar = 2131296563;
        public static int webView = 2131296695;

        private id() {
        }
    }

    public static final class layout {
        public static int activty_web_payment = 2131492893;
        public static int fragment_web = 2131492895;

        private layout() {
        }
    }

    public static final class string {
        public static int no = 2131623990;
        public static int payment_cancel_confirmation = 2131623991;
        public static int yes = 2131623997;

        private string() {
        }
    }

    public static final class style {
        public static int CircularProgress = 2131689635;
        public static int phonepeThemeInvisibleCompat = 2131689829;

        private style() {
        }
    }
}
