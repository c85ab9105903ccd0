package com.valrilia.www.models;

/**
 * count starts at 0 and label at null until set.
 */
public class Category{

	private String label;
	private int count;

	public int getCount(){
		return count;
	}

    public void setLabel(String label){
        this.label = label;
    }

    public void setCount(int count){
        this.count = count;
    }

	public String getLabel(){
		return label;
	}
}
