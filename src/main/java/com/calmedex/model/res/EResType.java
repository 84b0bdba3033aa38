package com.calmedex.model.res;

/**
 * Where a material comes from: bundled in the app's assets or fetched from the materials server.
 */
public enum EResType {
    ASSET,
    ONLINE
}
