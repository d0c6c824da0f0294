package com.norvivio.worldondemand.app2.entity;

/**
 * This class represents a single navigation item for {@link com.norvivio.worldondemand.app2.adapter.NavigationItemListAdapter}
 */
public class NavigationItem {
    private String navigationName;
    /**
     * Raw Class of the screen to open. DrawerFragment passes fragment classes and also
     * LoginActivity.
     */
    private Class navigationTargetClass;
    private int logoId;

    /**
     * Constructor that takes a name param and uses it for for navigation name field
     * as well as List item name. The target navigation
     * class is also passed.
     * @param name  Name of the navigation list item
     * @param navigationTargetClass target navigation class
     * @param logoId drawable resource id of the item logo
     */
    public NavigationItem(String name, Class navigationTargetClass, int logoId)
    {
        this.navigationName = name;
        this.navigationTargetClass = navigationTargetClass;
        this.logoId = logoId;
    }
    /**
     * Leaves logoId at 0, which is never a valid resource id. DrawerFragment uses this form for
     * the Login item it passes straight to its callback.
     */
    public NavigationItem(String name, Class navigationTargetClass)
    {
        this.navigationName = name;
        this.navigationTargetClass = navigationTargetClass;
    }
    public String getNavigationName()
    {
        return this.navigationName;
    }
    public Class getNavigationTargetClass()
    {
        return this.navigationTargetClass;
    }
    public int getLogoId()
    {
        return this.logoId;
    }
}
