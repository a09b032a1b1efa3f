/*
 * The one shared test helper for the API stand-in (stubs/server, apistub.ApiServer): starts it once per
 * JVM on a free port of 127.0.0.1 and points the JVM's HTTP proxy setting at it, so the app's fixed
 * URLs (api.service.example, search.service.example and the image hosts) reach it unchanged.
 */
package com.zendetix.listfate;

import java.io.IOException;

import apistub.ApiServer;

public class TestServer {

	private static ApiServer server;

	public static synchronized ApiServer get() {
		if (server == null) {
			try {
				server = ApiServer.start(0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		// Set on every call: another class loader (a Robolectric sandbox) may have pointed it at its own copy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.clearProperty("http.nonProxyHosts");
		return server;
	}
}
