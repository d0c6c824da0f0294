package com.norvivio.worldondemand.app2.entity;

/**
 * A YouTube category with a name and a numeric id, filled in through the setters.
 */
public class YoutubeCategory {

    private String categoryName;
    private int categoryId;

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public String toString() {
        return categoryName;
    }
}
