package com.velvovan.dcgt.dailyRewards;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;

import org.json.JSONException;

import java.util.Date;

/**
 * The daily reward of the current profile: its last reward time and day are kept in the profile,
 * and a reward is due a day after the last one, by network time.
 */
public class DailyRewardsManager {
	private static DailyRewardsManager _instance = null;

	private static final String LAST_REWARD_TIME = "lastRewardTime";
	private static final String LAST_REWARD_DAY = "lastRewardDay";

	public static synchronized DailyRewardsManager sharedManager() {
		if (_instance == null)
			_instance = new DailyRewardsManager();
		return _instance;
	}

	/** True with a current profile, a connection and the network time, a day after the last reward. */
	public boolean canCollectDailyRewards() {
		return currentProfile() != null && getHaveInternetConnection() && NetworkTime.sharedManager().cachedDate() != null
				&& getCurrentTime() - getLastRewardTime() >= getDailyRewardsInterval();
	}

	/** The network time now in milliseconds, or 0 before it is known. */
	public long getCurrentTime() {
		Date date = NetworkTime.sharedManager().cachedDate();
		return date == null ? 0 : date.getTime();
	}

	public long getDailyRewardsInterval() {
		return 24L * 60 * 60 * 1000;
	}

	public boolean getHaveInternetConnection() {
		ConnectivityManager manager = (ConnectivityManager) GameSetting.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public long getLastRewardTime() {
		DCProfile profile = currentProfile();
		return profile == null ? 0 : profile.dict().optLong(LAST_REWARD_TIME, 0);
	}

	public void setLastRewardTime(long time) {
		put(LAST_REWARD_TIME, time);
	}

	public int getLastRewardDay() {
		DCProfile profile = currentProfile();
		return profile == null ? 0 : profile.dict().optInt(LAST_REWARD_DAY, 0);
	}

	public void setLastRewardDay(int day) {
		put(LAST_REWARD_DAY, day);
	}

	private void put(String key, Object value) {
		DCProfile profile = currentProfile();
		if (profile == null)
			return;
		try {
			profile.dict().put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private DCProfile currentProfile() {
		int index = DCProfileManager.sharedManager().getCurrentProfileIndex();
		for (DCProfile profile : DCProfileManager.sharedManager().getAllProfilesSortByLastUpdatedDate()) {
			if (profile.index == index)
				return profile;
		}
		return null;
	}
}
