/*
 * Spinner entry that pairs a title, an int icon and a category prefix; all three are fixed at
 * construction and exposed only through getters.
 */
package com.norvivio.worldondemand.app2.entity;

/**
 * This class represents a single spinner navigation item.
 */
public class SpinnerNavItem {
	private String title;
	private int icon;
    private String prefix;

	public SpinnerNavItem(String title, int icon, String categoryPrefix){
		this.title = title;
		this.icon = icon;
        this.prefix = categoryPrefix;
	}

    public String getTitle(){
		return this.title;
	}

    public String getPrefix(){
        return this.prefix;
    }

	public int getIcon(){
		return this.icon;
	}

}
