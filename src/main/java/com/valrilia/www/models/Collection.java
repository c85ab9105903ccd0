package com.valrilia.www.models;

/**
 * A restaurant collection; details may hold the literal text "null".
 */
public class Collection {

    private String id, name, details, imageUrl;

    public Collection(String id, String name, String details, String imageUrl){
        this.id = id;
        this.name = name;
        this.details = details;
        this.imageUrl = imageUrl;
    }

    public String getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public String getDetails(){
        return details;
    }

    public String getImageUrl(){
        return imageUrl;
    }
}
