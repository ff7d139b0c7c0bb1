package com.bradavel.khmersongs.services.server;

public class ServerUtils {

	/**
	 * Base URL for BaseRequest. It must end with '/' because service names are appended directly.
	 */
	public final static String SERVER = "http://api.example/web_server/";
}
