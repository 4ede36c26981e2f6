/*
 * Pairs up to two category ids with their images for one cell of the home strip.
 */
package com.caldedex.models;

/** One cell of the home category strip: one or two categories. catId2 is -1 when there is no second. */
public class HomeCategoriesModel {
    private int catId1;
    private String catImg1;
    private int catId2 = -1;
    private String catImg2;

    public HomeCategoriesModel(int catId1, String catImg1, int catId2, String catImg2) {
        // Chains to the single-category constructor first, then overwrites the -1 default of
        // catId2.
        this(catId1, catImg1);
        this.catId2 = catId2;
        this.catImg2 = catImg2;
    }

    public HomeCategoriesModel(int catId1, String catImg1) {
        this.catId1 = catId1;
        this.catImg1 = catImg1;
    }

    public int getCatId1() {
        return catId1;
    }

    public String getCatImg1() {
        return catImg1;
    }

    public int getCatId2() {
        return catId2;
    }

    public String getCatImg2() {
        return catImg2;
    }

    /**
     * Tests the image, not catId2: new HomeCategoriesModel(5, img) has no second and getCatId2()
     * returns -1.
     */
    public boolean hasSecond() {
        return catImg2 != null;
    }
}
