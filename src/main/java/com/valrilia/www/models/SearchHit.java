/*
 * Holds one search result: id, name, subtitle, date, location, thumbnail, avatar URL, body text, a
 * verified flag and the query that found it. getHighlightedText bolds the query wherever it
 * appears in text, so setQuery must run before it.
 */
package com.valrilia.www.models;

import java.io.Serializable;

public class SearchHit implements Serializable {

    private String id, name, subtitle, date, location, thumbnail, query;
    private boolean verified;
    private String avatarUrl, text;

    /**
     * Sets every string except query and avatarUrl to empty; those two stay null until set.
     */
    public SearchHit(){
        verified = false;
        id = text = name = subtitle = location = date = thumbnail = "";
    }

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public void setVerified(boolean verified){
        this.verified = verified;
    }

    public String getName(){
        return name;
    }

    public String getText(){
        return text;
    }

    public void setText(String text){
        this.text = text;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getLocation(){
        return location;
    }

    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }

    public String getThumbnail(){
        return thumbnail;
    }

    public void setLocation(String location){
        this.location = location;
    }

    public void setDate(String date){
        this.date = date;
    }

    public boolean isVerified(){
        return verified;
    }

    /**
     * String.replace swaps every literal, case-sensitive match, e.g. text best cafe and query cafe
     * give best cafe with cafe bold; a null query throws NullPointerException.
     */
    public String getHighlightedText(){
        return text.replace(query, "<b>" + query + "</b>");
    }

    public void setThumbnail(String thumbnail){
        this.thumbnail = thumbnail;
    }

    public String getAvatarUrl(){
        return avatarUrl;
    }

    public String getQuery(){
        return query;
    }

    public void setQuery(String query){
        this.query = query;
    }

    public void setAvatarUrl(String avatarUrl){
        this.avatarUrl = avatarUrl;
    }
}
