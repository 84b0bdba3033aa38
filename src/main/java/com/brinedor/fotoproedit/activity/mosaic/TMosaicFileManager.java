package com.brinedor.fotoproedit.activity.mosaic;

/**
 * Paths of the painting layer's own brush images (asset-relative).
 */
public class TMosaicFileManager {
    /**
     * The round brush, used as the eraser's tip.
     */
    public static String defaultPath = "paintBrush/paintBrush000.png";
}
