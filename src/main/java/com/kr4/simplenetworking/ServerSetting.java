package com.kr4.simplenetworking;

/**
 * The server setting: the Java system property "event.server" (e.g. "http://127.0.0.1:8089"),
 * read at each call, sends every server URL to that server instead, keeping path and query.
 * Unset or blank, every URL stays exactly as the code writes it.
 */
public final class ServerSetting {

	private ServerSetting() {
	}

	public static String rewrite(String url) {
		String server = System.getProperty("event.server");
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		int hostStart;
		if (url.startsWith("http://")) {
			hostStart = "http://".length();
		} else if (url.startsWith("https://")) {
			hostStart = "https://".length();
		} else {
			return url;
		}
		int rest = url.length();
		for (int i = hostStart; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				rest = i;
				break;
			}
		}
		return server.trim() + url.substring(rest);
	}
}
