package nl.lantaro.icn.samples;

import com.ibm.websphere.security.WebTrustAssociationException;
import com.ibm.websphere.security.WebTrustAssociationFailedException;
import com.ibm.wsspi.security.tai.TAIResult;
import com.ibm.wsspi.security.tai.TrustAssociationInterceptor;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GuestDesktopSSOLogin implements TrustAssociationInterceptor {
	private static Logger logger = Logger.getLogger(GuestDesktopSSOLogin.class.getName());
	
	private static String CONFIG_URLPATTERN = "urlRegexPattern";
	/**
	 * Static, so every instance shares whatever the last initialize call set.
	 */
	private static String URLPATTERN;

	private static String CONFIG_GUESTDN = "guestDN";
	private static String GUESTDN;

	private String version = "1.0";
	
	public void cleanup() {
	}

	public String getType() {
		return String.format("%s version %s",this.getClass().getCanonicalName(), getVersion());
	}
	
	public String getVersion() {
		return this.version;
	}
	
	public int initialize(Properties props) throws WebTrustAssociationFailedException {
		logger.info("initializaing TAI " + this.getClass().getName());
		// Both properties are required. If either is missing, initialization fails rather than
		// running with a null pattern or principal.
		if (props.containsKey(CONFIG_URLPATTERN) && props.containsKey(CONFIG_GUESTDN))
		{
			URLPATTERN = (String) props.get(CONFIG_URLPATTERN);
			GUESTDN = props.getProperty(CONFIG_GUESTDN);
			logger.info(String.format("Initialized setting %1$s=%2$s and %3$s=%4$s",CONFIG_URLPATTERN,URLPATTERN,CONFIG_GUESTDN,GUESTDN));
			logger.info("finished initializaing TAI " + this.getClass().getName());
			return 0;
		}
		else{
			throw new WebTrustAssociationFailedException(String.format("Please configure the %1$s and %2$s properties",CONFIG_URLPATTERN,CONFIG_GUESTDN));
		}
	}

	public boolean isTargetInterceptor(HttpServletRequest req) throws WebTrustAssociationException {
		return getFullURL(req).matches(URLPATTERN);
	}

	private String getFullURL(HttpServletRequest req){
		String s= req.getRequestURL().toString();
		String query = req.getQueryString();
		// The query is appended after "?" only when present, so patterns see the URL as a browser
		// shows it.
		if (query==null)
			return s;
		else
			return String.format("%1$s?%2$s",s,query);
	}
	
	// Every request matching the URL pattern is logged in as the configured guest user.
	public TAIResult negotiateValidateandEstablishTrust(
			HttpServletRequest req, HttpServletResponse res)
			throws WebTrustAssociationFailedException {
		return TAIResult.create(HttpServletResponse.SC_OK, GUESTDN);
	}

}
