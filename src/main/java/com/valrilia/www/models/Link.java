package com.valrilia.www.models;

/**
 * Plain holder; url, title and description stay null until their setters run.
 */
public class Link {

    private String url, title, description;

    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }
}
