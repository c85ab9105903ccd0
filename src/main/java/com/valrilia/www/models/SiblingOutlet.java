package com.valrilia.www.models;

/**
 * Another outlet of the same restaurant. Its name is the outlet's location.
 */
public class SiblingOutlet {

    private String id, name;

    public SiblingOutlet(String id, String name){
        this.id = id;
        this.name = name;
    }

    public String getId(){
        return id;
    }

    public String getName(){
        return name;
    }
}
