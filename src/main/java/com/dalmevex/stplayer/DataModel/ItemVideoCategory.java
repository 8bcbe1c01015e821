/*
 * Holds a VOD category's string id and title; VODCategoryListAdapter shows only cate_title, and
 * both stay null until set.
 */
package com.dalmevex.stplayer.DataModel;

/**
 * A VOD category.
 */
public class ItemVideoCategory {

    private String cate_id;
    private String cate_title;

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getCate_title() {
        return cate_title;
    }

    public void setCate_title(String cate_title) {
        this.cate_title = cate_title;
    }
}
