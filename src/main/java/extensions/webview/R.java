package extensions.webview;

/** Class para resolver os IDs de recursos gerados durante a compilação. */
public final class R {
    /** Construtor padrão privado para evitar a instanciação da classe. */
    private R() {}

    public static final class drawable {
        public static int close = 2131230817;
        private drawable() {}
    }

    public static final class id {
        public static int webViewPlaceholder = 2131296516;
        private id() {}
    }

    public static final class layout {
        public static int activity_web_view_floating = 2131492892;
        public static int activity_web_view_fullscreen = 2131492893;
        private layout() {}
    }

    public static final class style {
        public static int FloatingActivityTheme = 2131755173;
        private style() {}
    }
}
