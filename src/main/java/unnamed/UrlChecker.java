/*
 * Tests whether a URL's host accepts a TCP connection on its port within one second and returns
 * the outcome as a boolean, logging entry and exit through java.util.logging.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.logging.Logger;

public class UrlChecker
{
	
	private static String className = UrlChecker.class.getName();
	private static Logger logger = Logger.getLogger(className);
	

	/**
	 * A malformed string or an unknown protocol throws MalformedURLException before any connection
	 * is tried.
	 */
	public static boolean isAvailable(String urlString) throws MalformedURLException {
		boolean available = false;
		logger.entering(className, "isAvailable(urlString)", urlString);
		available = isAvailable(new URL(urlString));
		logger.exiting(className, "isAvailable(urlString)", available);
		return available;
	}
	
	private static boolean isAvailable(final URL url) {
		boolean available = false;
		logger.entering(className, "isAvailable(url)", url);
	    try {
	        // URLs without an explicit port report -1
	        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
	        // An unresolvable host makes connect throw UnknownHostException, an IOException, so
	        // the result is false.
	        final InetSocketAddress address = new InetSocketAddress(url.getHost(), port);
	        // try-with-resources closes the socket after a successful connect.
	        try (Socket socket = new Socket()) {
	            // The timeout is 1000 ms; a SocketTimeoutException is caught as an IOException and
	            // gives false.
	            socket.connect(address, 1000);
	            available = true;
	        }
	    } catch(IOException e) {
	    	// .. ignore unavailable host
	    }
		logger.exiting(className, "isAvailable(url)", available);
	    return available;
	}

}
