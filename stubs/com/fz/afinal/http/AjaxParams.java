// Stands in for the maker's request-parameter holder (com.fz library).
package com.fz.afinal.http;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** String and file parameters of a request; sent as multipart when form is set or a file is put, else as JSON. */
public class AjaxParams {
	protected final Map<String, String> params = new LinkedHashMap<String, String>();
	protected final Map<String, File> files = new LinkedHashMap<String, File>();
	protected boolean form;

	public AjaxParams() {
	}

	/** A null key or value is ignored. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}

	public void setForm(boolean form) {
		this.form = form;
	}

	public boolean isMultipart() {
		return form || !files.isEmpty();
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	/** The JSON object of the string parameters (the JSON request body). */
	@Override
	public String toString() {
		return JSON.toJSONString(params);
	}
}
