/*
 * Checks that initialize of the guest sign-on TAI refuses properties without guestDN, and returns
 * 0 once both urlRegexPattern and guestDN are set.
 */
package nl.lantaro.icn.samples;

import static org.junit.Assert.assertEquals;

import com.ibm.websphere.security.WebTrustAssociationFailedException;

import java.util.Properties;

import org.junit.Test;

public class GuestDesktopSSOLoginTest {

	@Test
	public void initializeNeedsPatternAndGuest() throws Exception {
		Properties props = new Properties();
		props.setProperty("urlRegexPattern", ".*/getObjectStoreID");
		try {
			new GuestDesktopSSOLogin().initialize(props);
			// This line is reached only if initialize did not throw.
			throw new AssertionError("initialised without guestDN");
		} catch (WebTrustAssociationFailedException expected) {
		}
		props.setProperty("guestDN", "guest");
		assertEquals(0, new GuestDesktopSSOLogin().initialize(props));
	}
}
