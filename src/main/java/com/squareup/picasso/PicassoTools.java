package com.squareup.picasso;

/**
 * Reaches Picasso internals that the public API does not expose.
 */
public final class PicassoTools {

    private PicassoTools() {
    }

    /**
     * Empties the memory cache, so images whose file changed under the same URI load again.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
