/*
 * Holds one video entry as four strings: the product id, thumbnail, title and video URL. All are
 * set once in the constructor, never changed, and returned exactly as given, with no null
 * handling.
 */
package com.caldedex.models;

/** A product video of the videos screen. */
public class VideoListModel {
    private String productId;
    private String videoThumb;
    private String videoTitles;
    private String productVideoUrl;

    public VideoListModel(String productId, String videoThumb, String videoTitles, String productVideoUrl) {
        this.productId = productId;
        this.videoThumb = videoThumb;
        this.videoTitles = videoTitles;
        this.productVideoUrl = productVideoUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public String getVideoTitles() {
        return videoTitles;
    }

    public String getProductVideoUrl() {
        return productVideoUrl;
    }
}
