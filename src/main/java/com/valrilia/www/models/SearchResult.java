/*
 * Mutable holder for one search result, with text, location and image fields, nested Link items
 * and UI flags for selection and expansion. Coordinates and count are kept as strings. The count
 * helpers parse and rewrite the count string in place.
 */
package com.valrilia.www.models;

import java.util.List;

public class SearchResult {

    private String type;
    /**
     * Stays null until setItems is called; getItems returns whatever list was stored, not a copy.
     */
    private List<Link> items;
    private String id;
    private String title;
    private String subtitle;
    /**
     * Latitude and longitude are stored as text exactly as given, and nothing parses or
     * range-checks them.
     */
    private String latitude;
    private String longitude;
    private String imageUrl;
    private String city;
    private String postalCode;
    private String region;
    /**
     * Kept as a decimal string, which incrementCount and decrementCount read and rewrite.
     */
    private String count;
    private boolean selected;
    private String label;
    private String url;
    private boolean expanded;
    private String highlight;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setItems(List<Link> items) {
        this.items = items;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRegion() {
        return region;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCount() {
        return count;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Integer.valueOf needs count to hold an integer string first. A null or "3.0" count throws
     * NumberFormatException, while "4" becomes "5".
     */
    public void incrementCount() {
        int theCount = Integer.valueOf(this.getCount());
        theCount++;
        this.setCount(String.valueOf(theCount));
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    /**
     * No lower bound is kept, so "0" becomes "-1".
     */
    public void decrementCount() {
        int theCount = Integer.valueOf(this.getCount());
        theCount--;
        this.setCount(String.valueOf(theCount));
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getHighlight() {
        return highlight;
    }

    public List<Link> getItems() {
        return items;
    }
}
