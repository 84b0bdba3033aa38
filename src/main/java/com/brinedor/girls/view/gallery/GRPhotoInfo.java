package com.brinedor.girls.view.gallery;

/**
 * One image of the gallery, by URL (http or file:///).
 */
public class GRPhotoInfo {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
