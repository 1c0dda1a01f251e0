/*
 * Three HTTP GETs check the ping reply, the object store id that the guest reads, and the refusal
 * of a URL that the guest sign-on does not cover.
 */
package nl.lantaro.icn.sampleservice;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * Calls SampleService in the Open Liberty server that the build starts, with the guest sign-on TAI.
 */
public class SampleServiceIT {
	private static final String BASE = "http://localhost:9080/sampleservice/api/";

	private static String get(String path, int expectedStatus) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
		assertEquals(expectedStatus, connection.getResponseCode());
		// HttpURLConnection throws on getInputStream for error codes, so error bodies are read
		// from the error stream.
		InputStream body = expectedStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
		// The \A delimiter makes the whole body a single token; an empty body gives no token,
		// hence the empty string.
		Scanner scanner = new Scanner(body, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	@Test
	public void ping() throws Exception {
		assertEquals("pong!", get("ping", 200));
	}

	@Test
	public void guestReadsObjectStoreId() throws Exception {
		assertEquals("{3F2504E0-4F89-11D3-9A0C-0305E82C3301}", get("getObjectStoreID", 200));
	}

	@Test
	public void urlOutsideThePatternIsNotSignedOn() throws Exception {
		// The added query string is expected to take the URL outside the sign-on pattern, so the
		// request gets 403 and this message.
		assertEquals("No SSO or existing session", get("getObjectStoreID?other=1", 403));
	}
}
