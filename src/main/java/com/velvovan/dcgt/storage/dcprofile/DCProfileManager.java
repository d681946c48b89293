package com.velvovan.dcgt.storage.dcprofile;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Keeps the profiles and the current profile's index, stored as JSON in SharedPreferences.
 */
public class DCProfileManager {
	private static DCProfileManager _instance;

	private final SharedPreferences _prefs;
	private final Vector<DCProfile> _profiles = new Vector<DCProfile>();
	private int _currentProfileIndex;

	public static DCProfileManager sharedManager() {
		if (_instance == null)
			_instance = new DCProfileManager();
		return _instance;
	}

	private DCProfileManager() {
		_prefs = GameSetting.getContext().getSharedPreferences("DCProfileManager", Context.MODE_PRIVATE);
		_currentProfileIndex = _prefs.getInt("currentProfileIndex", -1);
		try {
			JSONArray stored = new JSONArray(_prefs.getString("profiles", "[]"));
			for (int i = 0; i < stored.length(); i++)
				_profiles.add(new DCProfile(stored.getJSONObject(i)));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** A new profile with the next free index, an empty name and the date now, added to the list. */
	public DCProfile createProfile() {
		DCProfile profile = new DCProfile();
		profile.index = 0;
		for (DCProfile p : _profiles)
			profile.index = Math.max(profile.index, p.index + 1);
		profile.setLastUpdatedDateNow();
		_profiles.add(profile);
		return profile;
	}

	public void saveAllProfiles() {
		JSONArray stored = new JSONArray();
		for (DCProfile p : _profiles)
			stored.put(p.dict());
		_prefs.edit().putString("profiles", stored.toString()).apply();
	}

	/** Drops the profile from the list; saveAllProfiles stores the change. */
	public void removeProfile(DCProfile profile) {
		_profiles.remove(profile);
	}

	/** A new Vector of the profiles, the least recently updated first. */
	public Vector<DCProfile> getAllProfilesSortByLastUpdatedDate() {
		Vector<DCProfile> sorted = new Vector<DCProfile>(_profiles);
		Collections.sort(sorted, new Comparator<DCProfile>() {
			@Override
			public int compare(DCProfile a, DCProfile b) {
				return Long.compare(a.lastUpdatedDate, b.lastUpdatedDate);
			}
		});
		return sorted;
	}

	/** The current profile's index, -1 when there is none. */
	public int getCurrentProfileIndex() {
		return _currentProfileIndex;
	}

	public void setCurrentProfileIndex(int index) {
		_currentProfileIndex = index;
		_prefs.edit().putInt("currentProfileIndex", index).apply();
	}

	public void cancelCurrentProfile() {
		setCurrentProfileIndex(-1);
	}

	public void sendCurrentProfileDidChangeNotification() {
		NSNotificationCenter.defaultCenter().postNotification("CurrentProfileDidChange", this, null);
	}
}
