/*
 * Shared constants that name an image cache directory and set its size limit.
 */
package com.ky.youke.config;

public class GlideCatchConfig {

    public static final String GLIDE_CARCH_DIR = "image_catch";
    public static final int GLIDE_CATCH_SIZE = 150000000;

}
