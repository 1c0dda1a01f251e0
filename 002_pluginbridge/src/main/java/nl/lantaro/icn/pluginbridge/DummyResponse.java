/*
 * Captures what a plugin service writes as a servlet response, so callers can read it back after
 * the service returns. Body bytes go into one in-memory buffer, whether written through
 * getOutputStream or getWriter, while status, headers and cookies are kept in fields. getResponse
 * and getResponseAsString flush the active writer before copying the buffer. All header methods
 * share one name-to-list map: add appends and set clears the name first. Buffer sizing, reset and
 * content length throw.
 */
package nl.lantaro.icn.pluginbridge;

import com.ibm.websphere.servlet.response.ServletOutputStreamAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DummyResponse
        implements HttpServletResponse {
    private int responseStatus = SC_OK;
    /**
     * Holds the whole body; it is never cleared, so bytes accumulate across every write.
     */
    private final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
    /**
     * This initial writer encodes with the platform default charset; getWriter replaces it with
     * one that uses the response encoding.
     */
    private PrintWriter responseWriter = new PrintWriter(this.responseBody);
    private String responseEncoding = Charset.defaultCharset().name();
    private Locale locale = Locale.getDefault();
    private String contentType = null;
    /**
     * Set only by sendError and sendRedirect.
     */
    private boolean committed = false;
    private boolean writerCreated = false;
    private Map<String, List<String>> headers = new HashMap<>();
    private Set<Cookie> cookies = new HashSet<>();
    private HttpServletRequest originatingServletRequest = null;

    public DummyResponse(HttpServletRequest originatingServletRequest) {
        this.originatingServletRequest = originatingServletRequest;
    }

    public void flushBuffer()
            throws IOException {
        if (this.responseBody != null) {
            this.responseBody.flush();
        }
        if (this.responseWriter != null) {
            this.responseWriter.flush();
        }
    }

    public int getBufferSize() {
        throw new RuntimeException("Operation not implemented");
    }

    public String getCharacterEncoding() {
        return this.responseEncoding;
    }

    public String getContentType() {
        return this.contentType;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public ServletOutputStream getOutputStream()
            throws IOException {
        // Each call wraps the same buffer in a new adapter, so stream bytes and writer text share
        // one body, the writer's text only once it has been flushed.
        return new ServletOutputStreamAdapter(this.responseBody);
    }

    public PrintWriter getWriter()
            throws IOException {
        // The first call builds the writer over the buffer; later calls return that same writer.
        if (!this.writerCreated) {
            // The encoding is read at this point, so setCharacterEncoding must come before the
            // first getWriter call to take effect, and an unknown name makes Charset.forName
            // throw.
            this.responseWriter =
                    new PrintWriter(new OutputStreamWriter(getOutputStream(), Charset.forName(getCharacterEncoding())), false);
            this.writerCreated = true;
        }

        return this.responseWriter;
    }

    public boolean isCommitted() {
        return this.committed;
    }

    public void reset() {
        throw new RuntimeException("Operation not implemented");
    }

    public void resetBuffer() {
        throw new RuntimeException("Operation not implemented");
    }

    public void setBufferSize(int size) {
        throw new RuntimeException("Operation not implemented");
    }

    public void setCharacterEncoding(String encoding) {
        this.responseEncoding = encoding;
    }

    public void setContentLength(int length) {
        throw new RuntimeException("Operation not implemented");
    }

    public void setContentType(String type) {
        this.contentType = type;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void addCookie(Cookie cookie) {
        this.cookies.add(cookie);
    }

    /**
     * Formats the millis as an RFC 1123 date in GMT, the form DummyRequest.getDateHeader parses;
     * for example 0 gives "Thu, 01 Jan 1970 00:00:00 GMT".
     */
    public void addDateHeader(String name, long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        addMockHeader(name, dateFormat.format(calendar.getTime()), false);
    }

    public void addHeader(String name, String value) {
        addMockHeader(name, value, false);
    }

    public void addIntHeader(String name, int value) {
        addMockHeader(name, String.valueOf(value), false);
    }

    public boolean containsHeader(String name) {
        return this.headers.containsKey(name);
    }

    public String encodeRedirectURL(String url) {
        return url;
    }

    public String encodeRedirectUrl(String url) {
        return encodeRedirectURL(url);
    }

    /**
     * With an originating request, the requested session id is appended as a query parameter: "/a"
     * becomes "/a?jsessionid=ID", and "/a?x=1" becomes "/a?x=1&jsessionid=ID".
     */
    public String encodeURL(String url) {
        if (this.originatingServletRequest != null) {
            return url + (url.indexOf("?") != -1 ? "&" : "?") + "jsessionid=" + this.originatingServletRequest.getRequestedSessionId();
        }
        return url;
    }

    public String encodeUrl(String url) {
        return encodeURL(url);
    }

    public void sendError(int status)
            throws IOException {
        sendError(status, null);
    }

    /**
     * Records the status and marks the response committed; the message is not stored and the body
     * is left as it is.
     */
    public void sendError(int status, String message)
            throws IOException {
        this.responseStatus = status;

        this.committed = true;
    }

    public void sendRedirect(String location)
            throws IOException {
        // Uses status 307, and setHeader replaces any earlier Location value.
        this.responseStatus = SC_TEMPORARY_REDIRECT;
        setHeader("Location", location);
        this.committed = true;
    }

    public void setDateHeader(String name, long date) {
        // Removing the name first turns the following add into a replace.
        this.headers.remove(name);
        addDateHeader(name, date);
    }

    public void setHeader(String name, String value) {
        this.headers.remove(name);
        addHeader(name, value);
    }

    public void setIntHeader(String name, int value) {
        this.headers.remove(name);
        addIntHeader(name, value);
    }

    public void setStatus(int status) {
        setStatus(status, null);
    }

    public void setStatus(int status, String message) {
        this.responseStatus = status;
    }

    private void addMockHeader(String key, String value, boolean put) {
        if ((!this.headers.containsKey(key)) || (put)) {
            this.headers.put(key, new ArrayList<>());
        }
        List<String> values = this.headers.get(key);
        values.add(value);
    }

    /**
     * Returns the map itself, so changes made by the caller change this response.
     */
    public Map<String, List<String>> getHeaders() {
        return this.headers;
    }

    public Set<Cookie> getCookies() {
        return this.cookies;
    }

    public String getResponseAsString()
            throws UnsupportedEncodingException {
        // Flushing first moves text still held in the writer into the buffer; the bytes are then
        // decoded with the response encoding.
        this.responseWriter.flush();
        return new String(this.responseBody.toByteArray(), getCharacterEncoding());
    }

    public byte[] getResponse() {
        this.responseWriter.flush();
        return this.responseBody.toByteArray();
    }

    public int getResponseStatus() {
        return this.responseStatus;
    }
}
