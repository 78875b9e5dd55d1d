// Stands in for the maker's HTTP reply holder (com.fz library).
package com.fz.afinal.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.List;

/**
 * A reply {"flag":"0","msg":"...","data":...}: data is parsed as T when it is an object, datalist
 * as List&lt;T&gt; when it is an array; for T String, data is the JSON text of data (or its plain
 * value when it is a string). A body that is not such an object leaves flag "" and only
 * getResponseString() set.
 */
public class FzHttpResponse<T> {
	private String flag = "";
	private String msg;
	private T data;
	private List<T> datalist;
	private String responseString;

	public FzHttpResponse() {
	}

	@SuppressWarnings("unchecked")
	public FzHttpResponse(String body, Class<T> type) {
		responseString = body;
		JSONObject o;
		try {
			Object p = JSON.parse(body, Feature.OrderedField);
			if (!(p instanceof JSONObject)) {
				return;
			}
			o = (JSONObject) p;
		} catch (RuntimeException e) {
			return;
		}
		String f = o.getString("flag");
		flag = f == null ? "" : f;
		msg = o.getString("msg");
		Object d = o.get("data");
		if (d == null) {
			return;
		}
		try {
			if (d instanceof JSONArray) {
				datalist = ((JSONArray) d).toJavaList(type);
			}
			if (type == String.class || type == Object.class) {
				data = (T) (d instanceof String ? d : JSON.toJSONString(d));
			} else if (d instanceof JSONObject) {
				data = ((JSONObject) d).toJavaObject(type);
			}
		} catch (RuntimeException e) {
			// data that does not fit T stays null
		}
	}

	public String getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public List<T> getDatalist() {
		return datalist;
	}

	public String getResponseString() {
		return responseString;
	}
}
