/*
 * Carries one video's descriptive text, stream url, cover, two ratings, a favourite flag and a
 * list of integers, all as plain mutable fields set one by one. Strings and the list start as
 * null, the ratings as 0.0 and favourite as false. Nothing here validates a field or ties one
 * field to another.
 */
package com.dalmevex.stplayer.DataModel;

import java.util.ArrayList;

/**
 * A video (movie or series) of the portal.
 */
public class ItemVideo {

    private String id;
    private String name;
    private String description;
    private String director;
    private String actors;
    /**
     * The year is kept as text, so a value such as "2019" is not checked or parsed here.
     */
    private String year;
    private String genere;
    private String url;
    private String cover;
    /**
     * Both ratings are write-only in this class and start at 0.0 until set.
     */
    private double rating_imdb;
    private double rating_kinopoisk;
    /**
     * Starts false; it changes only through setFavourite.
     */
    private boolean favourite;
    private ArrayList<Integer> series;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setGenere(String genere) {
        this.genere = genere;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setRating_imdb(double rating_imdb) {
        this.rating_imdb = rating_imdb;
    }

    public void setRating_kinopoisk(double rating_kinopoisk) {
        this.rating_kinopoisk = rating_kinopoisk;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this item too; it is
     * null until setSeries runs.
     */
    public ArrayList<Integer> getSeries() {
        return series;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setSeries(ArrayList<Integer> series) {
        this.series = series;
    }
}
