/*
 * Builds license-server request URLs from format templates and sends them as HTTP GET requests,
 * returning parsed XML, raw text or nothing. Every request goes through getConnection, which first
 * copies the platform's proxy choice into JVM proxy properties, then connects with 10-second
 * timeouts, logs the URL with the license key partly masked, and reads the response code before
 * returning the connection. ping and startAliveReporting send the same kind of request in the
 * background: ping sends it once on a daemon thread, and startAliveReporting sends it every minute
 * from a Timer. Helpers also supply the URL-encoded host and user names used in the templates, and
 * a one-hour freshness test for timestamps.
 */
package com.milaren.licenseChecker.utils;

import com.btr.proxy.search.ProxySearch;
import com.milaren.licenseChecker.LicenseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Utils {
	private static final Logger logger = LoggerFactory.getLogger(Utils.class);
	
	/**
	 * The setting "license.server" (a base URL such as http://localhost:8080) points the licence
	 * server addresses at another host.
	 */
	private static final String SERVER = System.getProperty("license.server", "http://license.vendor.example");
	/**
	 * Reads the same "license.server" setting as SERVER, so setting that property redirects both
	 * addresses; only the defaults differ.
	 */
	private static final String SIMPLE_SERVER = System.getProperty("license.server", "http://catchlicense.vendor.example");

	/**
	 * String.format template with eleven %s slots, in order: license key, product, major, minor,
	 * patch, build, pcid, userid, username, company and time. Format inserts the values verbatim,
	 * so they need to be URL-encoded beforehand, as getComputerName and getUserId do.
	 */
	public static String ZONE_URL = SERVER + "/licensetool/checkLic.asp?licensekey=%s" +
			"&product=%s&major=%s&minor=%s&patch=%s&build=%s&pcid=%s&userid=%s&username=%s&company=%s&time=%s";
	/**
	 * PING_URL, KEEPALIVE_URL and RELEASE_URL only append a flag to ZONE_URL, so they take the
	 * same eleven arguments in the same order.
	 */
	public static String PING_URL = ZONE_URL + "&ping=1";
	public static String KEEPALIVE_URL = ZONE_URL + "&alive=1";
	public static String RELEASE_URL = ZONE_URL + "&bye=1";
	public static String MANUAL_ZONE_URL = SERVER + "/licensetool/manuallic.asp?licensekey=%s" +
			"&product=%s&major=%s&minor=%s&patch=%s&build=%s&pcid=%s&userid=%s&username=%s&company=%s&time=%s";
	/**
	 * Takes three arguments: license key, pcid and userid.
	 */
	public static String ZONE_SIMPLEURL = " " + SIMPLE_SERVER + "/simpleLic.asp?licensekey=%s" +
			"&pcid=%s&userid=%s";
	private static final String USER_AGENT = "Mozilla/5.0";

	/**
	 * Gets the name of your computer
	 * 
	 * @return The identifier for your computer
	 * @throws LicenseException
	 */
	public static String getComputerName() throws LicenseException {
		try {
			// Any failure here, such as an unresolvable local host, is logged and turned into a
			// LicenseException. The name is URL-encoded so that it fits as a query value.
			String computername = java.net.InetAddress.getLocalHost().getHostName();
			return URLEncoder.encode(computername, "UTF-8");
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new LicenseException(
					"Could not read your machines hardware address. Please make sure you have a network interface installed.");
		}
	}

	public static String getUserId() throws LicenseException {
		// Taken from the JVM's user.name property and URL-encoded as UTF-8 for the userid query
		// value.
		String userid = System.getProperty("user.name");
		try {
			return URLEncoder.encode(userid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage());
			throw new LicenseException(
					"Could not read the user ID.");
		}
	}
	
	/**
	 * Create a Document by doing a http get request with the specified url
	 * 
	 * @param url
	 * @return The document that you got from the request
	 * @throws Exception
	 */
	public static Document requestZone(String url) throws Exception {
		
		HttpURLConnection con = null;
		Document doc = null;

		// Any exception from connecting or parsing is printed and swallowed, so this method
		// returns null instead of throwing, and callers have to check for null.
		try {

			con = getConnection(url);
			
			// return XML doc; external entities are not resolved
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external entities and external DTD loading, so the parser only reads the
			// response stream itself.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream input = con.getInputStream();
			doc = db.parse(new InputSource(input));

		} catch (Exception e) {
			System.out.println(e);
			
		} finally {
			if (con != null) {
				// Runs in finally after parsing, which has already consumed the stream, and also
				// runs when the connection failed after being opened.
				con.disconnect();
			}
		}
		
		return doc;

	}
	
	/**
	 * Performs a HTTP GET request on the URL and returns the result as a string.
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String requestZoneString(String url) throws Exception {
		
		HttpURLConnection con = null;
		String doc = null;
		try {
			con = getConnection(url);
			
			InputStream input = con.getInputStream();
			// Each byte read becomes one char with the same value from 0 to 255, so a multi-byte
			// character arrives as several chars. Unlike requestZone, exceptions propagate to the
			// caller.
			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = input.read()) != -1) {
				sb.append((char) ch);
			}
			
			return sb.toString();
			
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		

	}

	/**
	 * Only opens the connection. getConnection has already sent the GET and read the response
	 * code, so the server has received the request. The method always returns null, and failures
	 * are rethrown.
	 */
	public static Document requestZoneWithoutResponse(String url) throws Exception {
		
		HttpURLConnection con = null;
		Document doc = null;

		try {

			con = getConnection(url);
			

		} catch (Exception e) {	
			throw e;		
		} finally {
			if (con != null) {
				con.disconnect();
			}
			
		}
		
		return doc;

	}
	
	
	/**
	 * Asks the default ProxySelector which proxy to use for the destination and writes its host
	 * and port into the JVM-wide http.proxyHost and http.proxyPort properties. A direct entry has
	 * a null address and is only logged. When several proxies are listed, the last one that has an
	 * address wins.
	 */
	private static void detectProxyViaJava(URL destURI) {
		System.setProperty("java.net.useSystemProxies", "true");
		logger.debug("detecting proxies java way");
		List l = null;
		try {
			l = ProxySelector.getDefault().select(
					new URI(destURI.toString()));
		} catch (URISyntaxException e) {
			
			e.printStackTrace();
		}
		if (l != null) {
			for (Iterator iter = l.iterator(); iter.hasNext();) {
				java.net.Proxy proxy = (Proxy) iter.next();
				logger.debug("proxy hostname : " + proxy.type());
				InetSocketAddress addr = (InetSocketAddress) proxy
						.address();
				if (addr == null) {
					logger.debug("No Proxy");
				} else {
					logger.debug("proxy hostname : " + addr.getHostName());
					System.setProperty("http.proxyHost",
							addr.getHostName());
					logger.debug("proxy port : " + addr.getPort());
					System.setProperty("http.proxyPort",
							Integer.toString(addr.getPort()));
				}
			}
		}
	}
	
	/**
	 * Installs a process-wide default Authenticator. Proxy challenges get fixed credentials; all
	 * other challenges fall through to the base implementation.
	 */
	private static void AuthProxy() {
		Authenticator.setDefault(new Authenticator() {
		    @Override
		    protected PasswordAuthentication getPasswordAuthentication() {
		        if (getRequestorType() == RequestorType.PROXY) {
		            
		            return new PasswordAuthentication("1","1".toCharArray());
		        } else {
		            return super.getPasswordAuthentication();
		        }
		    }
		});
		
	}
	
	/**
	 * Uses proxy-vole's OS-default strategy to find the system proxy configuration; if none is
	 * available it returns without changing anything.
	 */
	private static void detectProxyViaVole(URL url) {
		logger.debug("detecting proxies vole way");
		
		ProxySearch ps = new ProxySearch();
	    ps.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
	    ProxySelector psel = ps.getProxySelector();
	     
	    if (psel == null) {
	      logger.debug("No proxy settings available for this mode.");
	      return;
	    }
	     
	     
	    //Select proxy for URL	    
	    List<Proxy> result = null;
		try {
			result = psel.select(url.toURI());
		} catch (URISyntaxException e) {		
			e.printStackTrace();
		}
	    
	    // Replaces the JVM's default ProxySelector, which affects every later connection in the
	    // process, not only this URL.
	    ProxySelector.setDefault(psel);
	     
	    logger.debug("Proxy settings available for this mode. Found proxy: " 
	      + result.toString());
	    
	}

	private static HttpURLConnection getConnection(String url)
			throws MalformedURLException, IOException, ProtocolException {
		URL obj = new URL(url);
				
		// Runs before openConnection so that the proxy properties are already set when the
		// connection is created.
		detectProxyViaJava(obj);
		
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
	
		// Connect and read timeouts are each 10 * 1000 = 10000 ms.
		int secTimeout = 10;
		con.setRequestMethod("GET");
		con.setConnectTimeout(secTimeout * 1000);
		con.setReadTimeout(secTimeout * 1000);
		logger.debug("call connect");
		con.connect();
		
		//try to remove unwanted keys from possible logs.
		int pos = url.indexOf("licensekey=") + 11;
		int pos1 = url.indexOf("&", pos);
		String anoKey = url.substring(pos , pos + (pos1 - pos)/2) + "XXXXXXXXXXXX";
		String anoURL = url.substring(0, pos) +  anoKey + url.subSequence(pos1, url.length());
		
		logger.debug("Sent 'GET' request to URL : " + anoURL);
		
		// Reading the response code waits for the server's answer, so the request is complete by
		// the time the connection is returned.
		int responseCode = con.getResponseCode();
		logger.debug("Response Code : " + responseCode);
		return con;
	}
	
	/**
	 * Takes milliseconds since the epoch. Returns true while the current time is before timeStamp
	 * plus 3,600,000 ms; a stamp taken at 10:00 passes until 11:00.
	 */
	public static boolean checkTimeStamp(long timeStamp) {
		final long hour = 3600000;
		Date check = new Date(timeStamp + hour);
		return new Date().before(check);
	}
	
	/**
	 * Sends a simple message to the license server and continues processing.
	 * 
	 * @param url
	 */
	public static void ping(final String url) {
	
		// A daemon thread, so a pending ping never keeps the JVM alive. The caller returns at
		// once, and failures are only logged.
		Thread t = new Thread() {
			@Override
			public void run() {		
				try {
					requestZoneWithoutResponse(url);
				} catch (Exception e) {
					logger.warn("Could not ping license server");
				}
			}
		};
		t.setDaemon(true);
		t.start();

	}

	/**
	 * Given the URL will report to the license server in one minute intervals until the JVM is halted.
	 * 
	 * @param url
	 */
	public static void startAliveReporting(final String url) {

		// new Timer() runs on a non-daemon thread, which keeps the JVM running. The first report
		// comes after 60000 ms and then every 60000 ms. Each call creates another Timer, so
		// repeated calls add more reporters. Exceptions are caught inside run, so one failure does
		// not stop the schedule.
		Timer t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				
				try {

					requestZoneWithoutResponse(url);
					
				} catch (Exception e) {
					logger.warn("Could report alive message to license server");
				}
			}
		}, 60000, 60000);
	
	}
}
