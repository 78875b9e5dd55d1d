package com.cy.mmzl.http;

import com.cy.mmzl.utils.Config;
import com.fz.base.FzHttpReq;

/**
 * The app's HTTP client: every request goes to Config.SERVER, whatever host its URL names, with
 * the URL's path and query kept.
 */
public class MotherHttpReq extends FzHttpReq {

	@Override
	protected String url(String url) {
		int scheme = url.indexOf("://");
		int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
		return Config.SERVER + (path < 0 ? "" : url.substring(path));
	}
}
