package com.brinedor.sketch.info;

/**
 * A sticker group of the sticker library, as the library asks its host for it by group id.
 */
public class TTieZhiInfo {
}
