/*
 * Plain holder pairing a video key with its upload token.
 */
package com.brinedor.girls.model;

public class VideoUploadToken {

    public String videoKey;
    public String token;
}
