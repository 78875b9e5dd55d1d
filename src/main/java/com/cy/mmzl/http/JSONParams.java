package com.cy.mmzl.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cy.mmzl.activities.MyApplication;
import com.fz.afinal.http.AjaxParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters sent as one JSON object (or as a form, see setForm). A JSON value (array or
 * object) is kept as such in the body; other values as strings.
 */
public class JSONParams extends AjaxParams {
	private final Map<String, Object> json = new LinkedHashMap<String, Object>();
	private String raw;

	public JSONParams() {
	}

	/** withSession adds "session", the session of the logged-in user. */
	public JSONParams(boolean withSession) {
		if (withSession) {
			put("session", MyApplication.getInstance().getCurrentSession());
		}
	}

	/** A body given as JSON text, sent as it is. */
	public JSONParams(String rawJson) {
		raw = rawJson;
	}

	public void put(String key, Object value) {
		if (value instanceof JSON) {
			json.put(key, value);
		} else if (value != null) {
			put(key, String.valueOf(value));
		}
	}

	@Override
	public String toString() {
		if (raw != null) {
			return raw;
		}
		JSONObject o = new JSONObject(true);
		o.putAll(params);
		o.putAll(json);
		return o.toJSONString();
	}
}
