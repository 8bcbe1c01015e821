package com.dalmevex.stplayer.DataModel;

/**
 * A category of the live screen: All, Favorites or a genre; number orders the genres.
 */
public class ItemLiveCategory {

    private String catname;
    private boolean isfocused;
    private int number;

    public ItemLiveCategory(String catname, boolean isfocused, int number) {
        this.catname = catname;
        this.isfocused = isfocused;
        this.number = number;
    }

    public String getCatname() {
        return catname;
    }

    public boolean isfocused() {
        return isfocused;
    }

    public void setIsfocused(boolean isfocused) {
        this.isfocused = isfocused;
    }

    public int getNumber() {
        return number;
    }
}
