package com.ralrimex.components;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Vote implements Serializable{

	public Vote(){}
	
	public Vote(String name,boolean voteGirl,int value)
	{
		this.name = name;
		this.userActivity = voteGirl;
		this.value = value;
	}

	public int id;
	public String name,gender,meaning,origin;
	public boolean userActivity;
	public boolean favorite = false;
	public int value;

	/**
	 * The keys here must match the ones newInstance reads. A null field is left out of the JSON,
	 * and reading it back gives null for that field.
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("name", name);
			obj.put("activity", userActivity);
			obj.put("value", value);
			obj.put("meaning", meaning);
			obj.put("origin", origin);
			obj.put("favorite", favorite);
			obj.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}


	/**
	 * Returns null if the text is not valid JSON or a constructor key is missing. A missing meaning,
	 * origin or gender reads back as null; any other missing later key returns a Vote filled up to
	 * that point.
	 */
	public static Vote newInstance(String stringRep)
	{
		JSONObject obj;
		Vote vote = null;
		try {
			obj = new JSONObject(stringRep);
			vote = new Vote(obj.getString("name"), obj.getBoolean("activity"), obj.getInt("value"));
			vote.id = obj.getInt("id");
			vote.meaning = obj.optString("meaning", null);
			vote.origin = obj.optString("origin", null);
			vote.favorite = obj.getBoolean("favorite");
			vote.gender = obj.optString("gender", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vote;
	}
}
