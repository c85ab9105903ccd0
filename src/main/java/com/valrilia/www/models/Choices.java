/*
 * Holds an array of names and an array of ids; both are null until set, and the getters return the
 * stored arrays themselves.
 */
package com.valrilia.www.models;

public class Choices{

	private String[] names;
	private int[] ids;

	public void setIds(int[] ids){
		this.ids = ids;
	}

	public void setNames(String[] names){
		this.names = names;
	}

	public String[] getNames(){
		return this.names;
	}

	public int[] getIds(){
		return this.ids;
	}
}
