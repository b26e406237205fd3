/*
 * Pairs a display name with a selected flag that can be changed. Sorting compares the names only,
 * so the flag never affects order.
 */
package com.symerex.client.connect.core;

public class SelectionObject implements Comparable<SelectionObject>{

    private String mSelectionName;
    private boolean mIsSelected;

    public void setSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }
	
	public SelectionObject(String name, boolean isSelected) {
		this.mSelectionName = name;
		this.mIsSelected = isSelected;
	}
	
    public String getSelectionName() {
        return mSelectionName;
    }
    
    public boolean isSelected() {
        return mIsSelected;
    }
    
	@Override
	public int compareTo(SelectionObject other) {
		// String.compareTo is case-sensitive, so "Zebra" sorts before "apple", and a null name
		// throws NullPointerException.
		return getSelectionName().compareTo(other.getSelectionName());
	}

}
