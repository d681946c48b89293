package com.velvovan.dcgt.storage.dcprofile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's profile. Its saved values live in one JSON object (see dict()); DCProfileManager
 * stores that object and gives it back on the next launch.
 */
public class DCProfile {
	/** -1 until the manager stores the profile. */
	public int index = -1;
	public String name = "";

	long lastUpdatedDate;
	private final JSONObject _dict;

	public DCProfile() {
		_dict = new JSONObject();
	}

	DCProfile(JSONObject dict) {
		_dict = dict;
		index = dict.optInt("index", -1);
		name = dict.optString("name");
		lastUpdatedDate = dict.optLong("lastUpdatedDate");
	}

	/** The profile's saved values, with its index, name and last-updated date written in. */
	public JSONObject dict() {
		try {
			_dict.put("index", index);
			_dict.put("name", name);
			_dict.put("lastUpdatedDate", lastUpdatedDate);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return _dict;
	}

	public void setLastUpdatedDateNow() {
		lastUpdatedDate = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return name;
	}
}
