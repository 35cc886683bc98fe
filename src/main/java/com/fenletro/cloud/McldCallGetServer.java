package com.fenletro.cloud;

import java.net.InetAddress;

/** Resolves a server given as "host[:port]" to its IP address text ("" when it cannot). */
public class McldCallGetServer {

	public static String getIpStrFromServer(String server) {
		String host = server.trim();
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			host = host.substring(0, colon);
		}
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}
}
