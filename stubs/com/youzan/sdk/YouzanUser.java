// Stand-in for the Youzan shop SDK's user passed to the page.
package com.youzan.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanUser {
	private final JSONObject json = new JSONObject();

	private void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setUserId(String id) {
		put("user_id", id);
	}

	public void setAvatar(String avatar) {
		put("avatar", avatar);
	}

	public void setNickName(String name) {
		put("nick_name", name);
	}

	public void setUserName(String name) {
		put("user_name", name);
	}

	public void setGender(int gender) {
		put("gender", gender);
	}

	public void setTelephone(String tel) {
		put("telephone", tel);
	}

	String toJson() {
		return json.toString();
	}
}
