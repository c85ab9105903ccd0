package com.valrilia.www.models;

/**
 * One offer of an outlet. The deal flag is the offering company's id as set by setId; it stays ""
 * when no id is given.
 */
public class Offer {

    private String id = "", title, details, imageUrl;

    public Offer(String title, String details, String imageUrl){
        this.title = title;
        this.details = details;
        this.imageUrl = imageUrl;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getDealFlag(){
        return id;
    }

    public String getTitle(){
        return title;
    }

    public String getDetails(){
        return details;
    }

    public String getImageUrl(){
        return imageUrl;
    }
}
