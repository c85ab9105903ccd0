/*
 * Gathers an outlet entry's title, description, URL, tag and published and featured flags through
 * setters; strings start null and both flags false.
 */
package com.valrilia.www.models;

public class OutletForm{

    private String title, description, url, tag;
    private boolean published, featured;

    public void setTitle(String title){
        this.title = title;
    }

    public void setPublished(boolean published){
        this.published = published;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setFeatured(boolean featured){
        this.featured = featured;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void setTag(String tag){
        this.tag = tag;
    }
}
