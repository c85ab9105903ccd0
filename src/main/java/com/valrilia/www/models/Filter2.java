package com.valrilia.www.models;

/**
 * Holds one leaderboard row as plain strings. Every field is null until set, and nothing checks that
 * key or pictureUrl is present.
 */
public class Filter2 {

    private String key;
    private String label;
    private String pictureUrl;
    private String level;
    private String points;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
