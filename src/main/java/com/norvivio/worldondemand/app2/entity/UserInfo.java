package com.norvivio.worldondemand.app2.entity;

/**
 * This class represents the userinfo object for the list view
 */
public class UserInfo {

    private String userKey;
	private String userKeyValue;

	/**
	 * One key/value row for the user info list. Both strings are kept exactly as given.
	 */
	public UserInfo(String key,String val){
        this.userKey = key;
		this.userKeyValue = val;
	}

    public String getUserKey(){
        return this.userKey;
    }

	public String getUserKeyValue(){
		return this.userKeyValue;
	}

}
