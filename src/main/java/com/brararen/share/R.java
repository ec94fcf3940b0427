package com.brararen.share;

/** Class para resolver os IDs de recursos gerados durante a compilação. */
public final class R {
    /** Construtor padrão privado para evitar a instanciação da classe. */
    private R() {}

    public static final class xml {
        public static int file_paths = 2131886083;
        private xml() {}
    }
}
