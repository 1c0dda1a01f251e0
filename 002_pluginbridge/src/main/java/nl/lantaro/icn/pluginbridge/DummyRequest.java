/*
 * Provides an in-memory HttpServletRequest so a plugin service can be run without a live client
 * request. Parameters, attributes and headers live in maps of value lists, filled through the
 * protected addMock methods. When an originating request is given, connection, locale, protocol
 * and path queries are delegated to it, and session, user, dispatcher and real-path queries work
 * only then. Without one, fixed local defaults are returned and those queries throw
 * RuntimeException. Single-value getters return the first list entry, multi-value getters return
 * the whole list, and the query string is rebuilt from the parameter map.
 */
package nl.lantaro.icn.pluginbridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DummyRequest
        implements HttpServletRequest {
    /**
     * Starts as the platform default charset name and changes only through setCharacterEncoding.
     */
    String requestEncoding = Charset.defaultCharset().name();
    /**
     * Not assigned anywhere in this class, so getContentType returns null unless same-package code
     * sets it.
     */
    String contentType = null;
    /**
     * Used by getLocale and getLocales only when there is no originating request.
     */
    Locale locale = Locale.getDefault();
    /**
     * Each name maps to its values in insertion order; the addMock methods add a value right after
     * creating a list, so a list created there is never left empty.
     */
    Map<String, List<String>> parameters = new HashMap<>();
    /**
     * Same list shape as parameters, but setAttribute replaces the list, so a name set that way
     * holds a single value.
     */
    Map<String, List<Object>> attributes = new HashMap<>();
    /**
     * Read by getHeader, getHeaders, getDateHeader and getIntHeader; case matters in lookups
     * because this is a plain HashMap.
     */
    Map<String, List<String>> headers = new HashMap<>();
    /**
     * Null after the no-argument constructor; for each method, this decides whether a query is
     * delegated, answered with a local default, or refused with a RuntimeException.
     */
    private HttpServletRequest originatingHttpServletRequest = null;

    public DummyRequest() {}

    public DummyRequest(HttpServletRequest originatingHttpServletRequest) {
        this.originatingHttpServletRequest = originatingHttpServletRequest;
    }

    public Object getAttribute(String name) {
        List<Object> values = this.attributes.get(name);
        if ((values != null) && (values.size() > 0)) {
            return values.get(0);
        }
        return null;
    }

    /**
     * The enumeration is built on the key set's iterator, so attributes should not be added or
     * removed while it is being walked.
     */
    public Enumeration getAttributeNames() {
        return Collections.enumeration(this.attributes.keySet());
    }

    public String getCharacterEncoding() {
        return this.requestEncoding;
    }

    /**
     * -1 is the servlet value for an unknown length, which fits a request that offers no body.
     */
    public int getContentLength() {
        return -1;
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Always throws, because input reaches this request only as parameters, never as a body
     * stream.
     */
    public ServletInputStream getInputStream()
            throws IOException {
        throw new RuntimeException("Operation not yet supported by plugin bridge");
    }

    public String getLocalAddr() {
        return this.originatingHttpServletRequest == null ? "127.0.0.1" : this.originatingHttpServletRequest.getLocalAddr();
    }

    public String getLocalName() {
        return this.originatingHttpServletRequest == null ? "localhost" : this.originatingHttpServletRequest.getLocalName();
    }

    public int getLocalPort() {
        return this.originatingHttpServletRequest == null ? 9080 : this.originatingHttpServletRequest.getLocalPort();
    }

    public Locale getLocale() {
        return this.originatingHttpServletRequest == null ? this.locale : this.originatingHttpServletRequest.getLocale();
    }

    /**
     * Standalone, the enumeration holds exactly one locale: the one getLocale returns.
     */
    public Enumeration getLocales() {
        return this.originatingHttpServletRequest == null ? Collections.enumeration(Collections.singleton(getLocale())) : this.originatingHttpServletRequest.getLocales();
    }

    /**
     * Appends value to the list for key, first installing a fresh list when the key is new or put
     * is true, so put true discards earlier values. Example: ("a","1",false) then ("a","2",false)
     * gives [1, 2]; a following ("a","3",true) leaves [3].
     */
    protected void addMockParam(String key, String value, boolean put) {
        if ((!this.parameters.containsKey(key)) || (put)) {
            this.parameters.put(key, new ArrayList<>());
        }
        List<String> values = this.parameters.get(key);
        values.add(value);
    }

    /**
     * Follows the same replace-or-append rule as addMockParam, here for attributes; setAttribute
     * always takes the replace path.
     */
    protected void addMockAttribute(String key, Object value, boolean put) {
        if ((!this.attributes.containsKey(key)) || (put)) {
            this.attributes.put(key, new ArrayList<>());
        }
        List<Object> values = this.attributes.get(key);
        values.add(value);
    }

    /**
     * Follows the same replace-or-append rule for headers, which are what the header getters read.
     */
    protected void addMockHeader(String key, String value, boolean put) {
        if ((!this.headers.containsKey(key)) || (put)) {
            this.headers.put(key, new ArrayList<>());
        }
        List<String> values = this.headers.get(key);
        values.add(value);
    }

    /**
     * Returns the first value added for name, or null when the name was never added.
     */
    public String getParameter(String name) {
        List<String> values = this.parameters.get(name);
        if ((values != null) && (values.size() > 0)) {
            return values.get(0);
        }
        return null;
    }

    public Map getParameterMap() {
        // Returns a copy with the String[] values the servlet contract describes; changes made
        // through it leave this request alone.
        Map<String, String[]> parameterMap = new HashMap<>();
        for (String name : this.parameters.keySet()) {
            parameterMap.put(name, getParameterValues(name));
        }
        return parameterMap;
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(this.parameters.keySet());
    }

    /**
     * An unknown name yields an empty array, not null, so getParameterMap never stores a null
     * value.
     */
    public String[] getParameterValues(String name) {
        List<String> values = this.parameters.get(name);
        return values == null ? new String[0] : values.toArray(new String[0]);
    }

    public String getProtocol() {
        return this.originatingHttpServletRequest == null ? "HTTP/1.1" : this.originatingHttpServletRequest.getProtocol();
    }

    public BufferedReader getReader()
            throws IOException {
        throw new RuntimeException("Operation not yet supported by plugin bridge");
    }

    /**
     * Like the other methods that have no meaningful local answer, this one throws instead of
     * returning a default when used standalone.
     */
    public String getRealPath(String path) {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.getRealPath(path);
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public String getRemoteAddr() {
        return this.originatingHttpServletRequest == null ? "127.0.0.1" : this.originatingHttpServletRequest.getRemoteAddr();
    }

    public String getRemoteHost() {
        return this.originatingHttpServletRequest == null ? "localhost" : this.originatingHttpServletRequest.getRemoteHost();
    }

    public int getRemotePort() {
        return this.originatingHttpServletRequest == null ? 9080 : this.originatingHttpServletRequest.getRemotePort();
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.getRequestDispatcher(path);
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public String getScheme() {
        // Standalone, the scheme is derived from the local port: 443 gives https, while the
        // default 9080 gives http.
        return this.originatingHttpServletRequest == null ? getLocalPort() == 443 ? "https" : "http" : this.originatingHttpServletRequest.getScheme();
    }

    public String getServerName() {
        return this.originatingHttpServletRequest == null ? getLocalName() : this.originatingHttpServletRequest.getServerName();
    }

    public int getServerPort() {
        return this.originatingHttpServletRequest == null ? getLocalPort() : this.originatingHttpServletRequest.getServerPort();
    }

    /**
     * Standalone, the same port test as getScheme applies: only 443 counts as secure, so the
     * default 9080 is not.
     */
    public boolean isSecure() {
        return this.originatingHttpServletRequest == null ? getLocalPort() == 443 : this.originatingHttpServletRequest.isSecure();
    }

    /**
     * Drops every value stored under name at once.
     */
    public void removeAttribute(String name) {
        this.attributes.remove(name);
    }

    /**
     * Replaces earlier values, so getAttribute returns this value next; a null value is stored as
     * an entry and reads back as null.
     */
    public void setAttribute(String name, Object value) {
        addMockAttribute(name, value, true);
    }

    /**
     * The name is stored as given; nothing here throws the declared exception.
     */
    public void setCharacterEncoding(String encoding)
            throws UnsupportedEncodingException {
        this.requestEncoding = encoding;
    }

    public String getAuthType() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.getAuthType();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public String getContextPath() {
        // The standalone path defaults fit together: context /navigator, servlet /jaxrs and path
        // info /plugin join to /navigator/jaxrs/plugin, which is the default request URI and the
        // path of the default URL.
        return this.originatingHttpServletRequest == null ? "/navigator" : this.originatingHttpServletRequest.getContextPath();
    }

    /**
     * Standalone, an empty array is returned rather than null, so callers can loop over the result
     * directly.
     */
    public Cookie[] getCookies() {
        return this.originatingHttpServletRequest == null ? new Cookie[0] : this.originatingHttpServletRequest.getCookies();
    }

    public long getDateHeader(String name) {
        try {
            // Parses the RFC 1123 form, for example "Sun, 06 Nov 1994 08:49:37 GMT", with English
            // day and month names whatever the locale.
            String value = getHeader(name);
            if (value == null) {
                return -1;
            }
            // Creating a formatter on each call avoids sharing SimpleDateFormat state, which that
            // class does not guard for concurrent use.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat.parse(value).getTime();
        } catch (ParseException pe) {
            // A malformed date becomes an unchecked exception instead of the -1 used for a missing
            // header.
            throw new RuntimeException(pe);
        }
    }

    /**
     * Lookup is an exact, case-sensitive map get, so "Content-Type" and "content-type" are
     * distinct names.
     */
    public String getHeader(String name) {
        List<String> values = this.headers.get(name);
        if ((values != null) && (values.size() > 0)) {
            return values.get(0);
        }
        return null;
    }

    public Enumeration getHeaderNames() {
        return Collections.enumeration(this.headers.keySet());
    }

    /**
     * An unknown name gives an empty enumeration rather than null.
     */
    public Enumeration getHeaders(String name) {
        List<String> values = this.headers.get(name);
        return Collections.enumeration(values == null ? Collections.<String>emptyList() : values);
    }

    public int getIntHeader(String name) {
        // A missing header gives -1; a non-numeric value throws NumberFormatException.
        String value = getHeader(name);
        return value == null ? -1 : Integer.parseInt(value);
    }

    /**
     * Standalone requests report GET as their method.
     */
    public String getMethod() {
        return this.originatingHttpServletRequest == null ? "GET" : this.originatingHttpServletRequest.getMethod();
    }

    public String getPathInfo() {
        return this.originatingHttpServletRequest == null ? "/plugin" : this.originatingHttpServletRequest.getPathInfo();
    }

    /**
     * Returns the same value as getPathInfo.
     */
    public String getPathTranslated() {
        return getPathInfo();
    }

    public String getQueryString() {
        try {
            StringBuilder sb = new StringBuilder();
            // Example: a=1 and b (empty) give "a=1&b"; no parameters give "".
            // Order follows HashMap iteration, so the order of parameters in the result is not
            // stable.
            for (String key : this.parameters.keySet()) {
                for (String value : this.parameters.get(key)) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    // Keys and values are always form-encoded as UTF-8, whatever requestEncoding
                    // holds; for example a space becomes "+".
                    sb.append(URLEncoder.encode(key, "UTF-8"));
                    if ((value != null) && (value.length() > 0)) {
                        sb.append("=");
                        sb.append(URLEncoder.encode(value, "UTF-8"));
                    }
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException ue) {
            // Every JVM must support UTF-8, so this wrap is not expected to run.
            throw new RuntimeException(ue);
        }
    }

    public String getRemoteUser() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.getRemoteUser();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public String getRequestURI() {
        return this.originatingHttpServletRequest == null ? "/navigator/jaxrs/plugin" : this.originatingHttpServletRequest.getRequestURI();
    }

    /**
     * A new StringBuffer is built on each standalone call, so a caller appending to it does not
     * change later results.
     */
    public StringBuffer getRequestURL() {
        return this.originatingHttpServletRequest == null ? new StringBuffer("http://localhost:9080/navigator/jaxrs/plugin") : this.originatingHttpServletRequest.getRequestURL();
    }

    public String getRequestedSessionId() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.getRequestedSessionId();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public String getServletPath() {
        return this.originatingHttpServletRequest == null ? "/jaxrs" : this.originatingHttpServletRequest.getServletPath();
    }

    /**
     * Both session methods need the originating request; standalone there is no session to return
     * or create.
     */
    public HttpSession getSession() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.getSession();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public HttpSession getSession(boolean create) {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.getSession(create);
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public Principal getUserPrincipal() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.getUserPrincipal();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public boolean isRequestedSessionIdFromCookie() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.isRequestedSessionIdFromCookie();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public boolean isRequestedSessionIdFromURL() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.isRequestedSessionIdFromURL();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public boolean isRequestedSessionIdFromUrl() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.isRequestedSessionIdFromUrl();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public boolean isRequestedSessionIdValid() {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.isRequestedSessionIdValid();
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }

    public boolean isUserInRole(String role) {
        if (this.originatingHttpServletRequest != null) {
            return this.originatingHttpServletRequest.isUserInRole(role);
        }
        throw new RuntimeException("This method requires an originatingHttpServletRequest.");
    }
}
