package com.brararen.extension.nativekeyboard;

public final class R {
    private R() {
    }

    /**
     * Inner class holding all of the references to our layout(s)
     */
    public static final class layout {
        public static int nk_layout;

        private layout() {
        }

        static {
            nk_layout = 2131492917;
        }
    }

    /**
     * Inner class holding all of the references to our drawable(s)
     */
    public static final class drawable {
        public static int ic_action_send_now;

        private drawable() {
        }

        static {
            ic_action_send_now = 2131230867;
        }
    }

    /**
     * Inner class holding all of the references to our view id(s)
     */
    public static final class id {
        public static int FloatingEditText;
        public static int InnerLayout;
        public static int OuterLayout;
        public static int SubmitButton;

        private id() {
        }

        static {
            FloatingEditText = 2131296259;
            InnerLayout = 2131296260;
            OuterLayout = 2131296262;
            SubmitButton = 2131296265;
        }
    }

}
