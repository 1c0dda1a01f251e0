/*
 * Checks that DummyRequest and DummyResponse follow the servlet API for date and int headers, for
 * repeated parameters and for the response body.
 */
package nl.lantaro.icn.pluginbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class DummyRequestResponseTest {

	@Test
	public void headersFollowTheServletContract() {
		Locale locale = Locale.getDefault();
		// With a German default locale, the test checks that the date is still parsed with English
		// day and month names. The old default is restored in finally so that other tests are not
		// affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			DummyRequest request = new DummyRequest();
			request.addMockHeader("If-Modified-Since", "Sun, 06 Nov 1994 08:49:37 GMT", true);
			assertEquals(784111777000L, request.getDateHeader("If-Modified-Since"));
			// A header that is absent gives -1 for both the date read and the int read.
			assertEquals(-1, request.getDateHeader("Date"));
			assertEquals(-1, request.getIntHeader("Max-Forwards"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void parametersFollowTheServletContract() {
		DummyRequest request = new DummyRequest();
		request.addMockParam("a", "1", true);
		request.addMockParam("a", "2", false);
		// Both values of a, added with true and then false, are kept in order, in the query string
		// and in the parameter map.
		assertEquals("a=1&a=2", request.getQueryString());
		assertArrayEquals(new String[] {"1", "2"}, (String[]) request.getParameterMap().get("a"));
	}

	@Test
	public void bodyHoldsAllThatWasWrittenThroughTheWriter() throws Exception {
		DummyResponse response = new DummyResponse(null);
		response.getWriter().print("a");
		response.getWriter().print("b");
		assertEquals("ab", response.getResponseAsString());
	}
}
