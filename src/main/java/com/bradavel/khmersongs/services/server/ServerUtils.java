package com.bradavel.khmersongs.services.server;

public class ServerUtils {

	/**
	 * Base URL for BaseRequest. It must end with '/' because service names are appended directly.
	 * The system property khmersongs.server points it at another server.
	 */
	public final static String SERVER = System.getProperty("khmersongs.server", "http://api.example/web_server/");
}
