package com.valrilia.www.models;

/**
 * Plain holder; id, imageUrl and thumbUrl stay null until their setters run.
 */
public class Link {

    private String id, imageUrl, thumbUrl;

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getThumbUrl(){
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl){
        this.thumbUrl = thumbUrl;
    }
}
