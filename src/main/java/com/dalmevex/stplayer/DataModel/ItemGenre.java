/*
 * Holds a genre's string id and title plus an int number, which stays 0 until setNumber runs.
 */
package com.dalmevex.stplayer.DataModel;

/**
 * A live TV genre.
 */
public class ItemGenre {

    private String id;
    private String title;
    private int number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
