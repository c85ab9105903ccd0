/*
 * Holds one outlet's id, name, address, category, image URL and integer rating; the strings start
 * null and the rating 0 until their setters run.
 */
package com.valrilia.www.models;

public class Outlet{

    private int rating;
    private String category, name, address, id, imageUrl;

    public String getId(){
        return id;
    }

    public void setRating(int rating){
        this.rating = rating;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getAddress(){
        return address;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    /**
     * Returns 0 when setRating was never called, which callers cannot tell apart from a real zero.
     */
    public int getRating(){
        return rating;
    }

    public void setCategory(String category){
        this.category = category;
    }

    public String getCategory(){
        return category;
    }
}
