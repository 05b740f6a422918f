package com.belrevex.sdk.common;

import com.belrevex.xjcq.R_belrevex;

/**
 * 给游戏使用的R
 *
 */
public final class R {

    private R() {
        super();
    }

    public static final class drawable extends R_belrevex.drawable {
    }

    public static final class layout extends R_belrevex.layout {
    }

    public static final class style extends R_belrevex.style {
    }

    public static final class color extends R_belrevex.color {
    }

    public static final class id extends R_belrevex.id {
    }

}
