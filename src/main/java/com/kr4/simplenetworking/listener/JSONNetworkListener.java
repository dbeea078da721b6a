package com.kr4.simplenetworking.listener;

/**
 * Receives, on the main thread, the results of JSONNetworkLoader requests made under its
 * container tag.
 */
public interface JSONNetworkListener {

	String getContainerTag();

	/**
	 * jsonObject is the body parsed by Gson into the request's type.
	 */
	void JSONLoaded(String requestID, Object jsonObject);

	void JSONError(String requestID, String errorResponse);
}
