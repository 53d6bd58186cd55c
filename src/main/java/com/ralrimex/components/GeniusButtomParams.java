/*
 * Holds a button's x and y position and its width, and converts them to and from a JSON string
 * with the keys button_x, button_y and button_width. toString writes that JSON and newInstance
 * parses it back, so the two are meant to round-trip.
 */
package com.ralrimex.components;

import org.json.JSONException;
import org.json.JSONObject;

public class GeniusButtomParams
{
    private float buttonX;
    private float buttonY;
    private int buttonWidth;

    public GeniusButtomParams(float buttonX, float buttonY, int buttonWidth)
    {
        super();

        this.buttonX = buttonX;
        this.buttonY = buttonY;
        this.buttonWidth = buttonWidth;
    }

    public float getButtonX()
    {
        return buttonX;
    }

    public float getButtonY()
    {
        return buttonY;
    }

    public int getButtonWidth()
    {
        return buttonWidth;
    }
    
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        
        // A JSONException is only printed, so the returned string may be missing keys.
        try {
            object.put("button_x", this.buttonX);
            object.put("button_y", this.buttonY);
            object.put("button_width", this.buttonWidth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
                
        return object.toString();
    }
    
    public static GeniusButtomParams newInstance(final String params) { 
        // An empty string gives null; a null argument throws a NullPointerException from equals.
        if (params.equals(""))
            return null;
        else {
            try {
                JSONObject object = new JSONObject(params);
                // Coordinates are read as doubles and narrowed to float. A missing key or
                // malformed JSON falls through to the catch, and the method returns null.
                final GeniusButtomParams geniusParams = new GeniusButtomParams(
                        (float)object.getDouble("button_x"), 
                        (float)object.getDouble("button_y"), 
                        object.getInt("button_width"));
                return geniusParams;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
}
