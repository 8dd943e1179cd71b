package app.notification;

/**
 * The one setting that points the app's requests at another server: with the system property
 * app.server.url set (e.g. http://127.0.0.1:8080), the scheme and host of the app's own
 * https://….example/ addresses are replaced by it; unset, every address stays as it is.
 */
public class ServerUrl {
	public static final String PROPERTY = "app.server.url";

	public static String rewrite(String url) {
		// Read on every call, so setting or clearing the property takes effect at once.
		String server = System.getProperty(PROPERTY);
		if (server == null || server.isEmpty() || url == null) {
			return url;
		}
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		hostStart += 3;
		int pathStart = url.indexOf('/', hostStart);
		String host = pathStart < 0 ? url.substring(hostStart) : url.substring(hostStart, pathStart);
		// A port counts as part of the host, so "api.example:443" does not end with ".example" and
		// is left unchanged.
		if (!host.endsWith(".example")) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return pathStart < 0 ? server : server + url.substring(pathStart);
	}
}
