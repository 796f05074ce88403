/*
 * Chooses a caller implementation from a CallType and declares the single call method every caller
 * provides, which sends a named request with a map of properties and returns a Serializable
 * result.
 */
package com.lornedex.count.service;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

public abstract class AbstractCaller {

	public enum CallType {

		SOAP,
		HTTP;

	}

	public static AbstractCaller newCaller(CallType callType, String nameSpace,
			String serviceURL) {
		AbstractCaller caller = null;
		switch (callType) {
		case SOAP:
			break;
		case HTTP:
			caller = new NewHttpCaller();
			break;
		}
		return caller;
	}

	public abstract <T extends Serializable> T call(String methodName,
			Map<String, Object> requestPropertyMap) throws JSONException,
			IOException;

}
