package com.brararen.http;

/** Class para resolver os IDs de recursos gerados durante a compilação. */
public final class R {
    /** Construtor padrão privado para evitar a instanciação da classe. */
    private R() {}
}
