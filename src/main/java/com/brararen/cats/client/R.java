package com.brararen.cats.client;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;

        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;

        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
    }

    public static final class drawable {
        private drawable() {}

        public static int icon = 0x7f08009a;

        public static int ouya_icon = 0x7f0800b3;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int icon = 0x7f0d0000;
    }

    public static final class string {
        private string() {}

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f0023;

        public static int com_google_firebase_crashlytics_version_control_info = 0x7f0f0024;

        public static int default_web_client_id = 0x7f0f004f;

        public static int firebase_database_url = 0x7f0f0056;

        public static int gcm_defaultSenderId = 0x7f0f0057;

        public static int google_api_key = 0x7f0f0058;

        public static int google_app_id = 0x7f0f0059;

        public static int google_crash_reporting_api_key = 0x7f0f005a;

        public static int google_storage_bucket = 0x7f0f005d;

        public static int project_id = 0x7f0f006d;
    }

    public static final class style {
        private style() {}

        public static int FullscreenWithNotch = 0x7f1000a6;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f120001;

        public static int network_security_config = 0x7f120005;
    }
}
