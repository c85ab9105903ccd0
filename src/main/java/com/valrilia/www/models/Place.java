/*
 * Holds a place's descriptive fields: id, title, subtitle, type, city, contact details, hours,
 * description, photo and logo URLs, price range, review summary, tags and an open flag. Every
 * field starts null, or false for open, and each is set on its own through its setter. getTags
 * returns the stored array itself, and toString joins only id, title and subtitle.
 */
package com.valrilia.www.models;

public class Place{

    private String id, title, subtitle, type, city, website, hours, phone, description, photoUrl, priceRange, logoUrl, reviewSummary;
    private String[] tags;
    private boolean open;

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public void setOpen(boolean open){
        this.open = open;
    }

	/**
	 * Keeps the caller's array, so later changes to it show through getTags.
	 */
	public void setTags(String[] tags){
		this.tags = tags;
	}

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }

	public String getSubtitle(){
		return subtitle;
	}

	public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}

	public String getPhone(){
		return this.phone;
	}

    public void setPhone(String phone){
        this.phone = phone;
    }

	public String getWebsite(){
		return this.website;
	}

    public void setLogoUrl(String logoUrl){
        this.logoUrl = logoUrl;
    }

	public String getHours(){
		return this.hours;
	}

    public void setWebsite(String website){
        this.website = website;
    }

	public String getDescription(){
		return this.description;
	}

    public void setHours(String hours){
        this.hours = hours;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setCity(String city){
        this.city = city;
    }

    public String getType() {
        return type;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getReviewSummary() {
        return reviewSummary;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[] getTags() {
        return this.tags;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setReviewSummary(String reviewSummary) {
        this.reviewSummary = reviewSummary;
    }

    /**
     * Unset fields print as null, e.g. a place with only id 5 set gives id: 5 title: null
     * subtitle: null.
     */
    @Override
    public String toString(){
        return "id: " + id + " title: " + title + " subtitle: " + subtitle;
    }
}
