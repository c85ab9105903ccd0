package com.valrilia.www.models;

/**
 * id starts at 0 and label at null until set.
 */
public class Category{

	private String label;
	private int id;

	public int getId(){
		return id;
	}

    public void setLabel(String label){
        this.label = label;
    }

    public void setId(int id){
        this.id = id;
    }

	public String getLabel(){
		return label;
	}
}
