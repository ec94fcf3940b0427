package com.brararen.extension.authentication;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int google_play_services_app_id = 0x7f0f005b;

        public static int google_play_services_server_app_id = 0x7f0f005c;
    }
}
