/*
 * Carries one live channel's identity, display data and four state flags as plain mutable fields
 * filled through setters. Strings start as null and flags as false, so a newly built channel is
 * not a favourite, not archived, not playing and not focused until a setter says otherwise.
 */
package com.dalmevex.stplayer.DataModel;

/**
 * A live channel of the portal.
 */
public class ItemLiveChannel {

    private String id;
    private String name;
    /**
     * The channel number is kept as text; compared as strings, "18" would sort before "2", so
     * numeric ordering has to parse it first.
     */
    private String number;
    private String gerere;
    /**
     * Stored as text and not interpreted in this class.
     */
    private String archive_range;
    private String url;
    private String logo;
    private boolean isfav;
    private boolean isarchive;
    private boolean isplaying;
    private boolean isfocused;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getGerere() {
        return gerere;
    }

    public void setGerere(String gerere) {
        this.gerere = gerere;
    }

    public String getArchive_range() {
        return archive_range;
    }

    public void setArchive_range(String archive_range) {
        this.archive_range = archive_range;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The getters for isfav and isarchive are named isIsfav and isIsarchive, while isplaying and
     * isfocused drop the extra prefix; callers must use these exact names.
     */
    public boolean isIsfav() {
        return isfav;
    }

    public void setIsfav(boolean isfav) {
        this.isfav = isfav;
    }

    public boolean isIsarchive() {
        return isarchive;
    }

    public void setIsarchive(boolean isarchive) {
        this.isarchive = isarchive;
    }

    public boolean isplaying() {
        return isplaying;
    }

    public void setIsplaying(boolean isplaying) {
        this.isplaying = isplaying;
    }

    public boolean isfocused() {
        return isfocused;
    }

    public void setIsfocused(boolean isfocused) {
        this.isfocused = isfocused;
    }
}
