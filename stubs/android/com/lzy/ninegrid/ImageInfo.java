/*
 * Stand-in for NineGridView (com.lzy.ninegrid), which no registry serves in the form this app calls:
 * only the members the app calls, written from its callers.
 */
package com.lzy.ninegrid;

/** One image of a grid: the small one shown in the grid and the big one shown in the preview. */
public class ImageInfo {
    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
