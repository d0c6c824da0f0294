package com.norvivio.worldondemand.app2.entity;

/**
 * A movie category. It holds the same data as LiveCategory; only the name says what it groups.
 * Its inherited CREATOR rebuilds a parcelled instance as a LiveCategory, which callers only see
 * through the Category interface.
 */
public class MovieCategory extends LiveCategory {

    public MovieCategory() {
        super();
    }
}
