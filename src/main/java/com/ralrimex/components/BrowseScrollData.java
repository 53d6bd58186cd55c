package com.ralrimex.components;

/**
 * Class that represents name on Browse menu.
 */
public class BrowseScrollData {
    public String scrollName;
    public String gender;
    
    /**
     * Both values are stored as given, unchecked.
     */
    public BrowseScrollData(String scrollName, String gender) {
        this.scrollName = scrollName;
        this.gender = gender;
    }
}
