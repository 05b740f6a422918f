package com.belrevex.xjcq;

/**
 * Base of the game-facing com.belrevex.sdk.common.R; the ids themselves live in the generated R.
 */
public final class R_belrevex {
    public static class drawable {
    }

    public static class layout {
    }

    public static class style {
    }

    public static class color {
    }

    public static class id {
    }
}
