/*
 * Before each test the table is dropped, recreated and filled with two entries, one exposed and
 * one not, so every test starts from the same data. Each call signs on a chosen user by overriding
 * getRemoteUser, sends name/value parameters, and reads the status code and JSON body that the
 * bridge captured. The tests cover creating and dropping the table, the status and config replies,
 * property lookup, failed persists and refusals.
 */
package nl.lantaro.icn.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import javax.servlet.http.HttpServletRequestWrapper;

import nl.lantaro.icn.pluginbridge.DummyRequest;
import nl.lantaro.icn.pluginbridge.PluginBridge;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the ConfigurationService as ICN would: found by the plug-in's manifest and called through
 * the plug-in bridge, on an in-memory H2 database.
 */
public class ConfigurationServiceTest {
	private static final String PLUGIN = "ConfigurationPlugin";
	private static final String SERVICE = "ConfigurationService";
	/**
	 * The first entry is exposed; the second is not exposed and is marked for evaluation, so tests
	 * can tell what non-administrators see.
	 */
	private static final String ENTRIES = "[{\"id\":\"engine.timezone\",\"value\":\"Europe/Amsterdam\",\"eval\":false,\"expose\":true,\"description\":\"shown\"},"
			+ "{\"id\":\"db.secret\",\"value\":\"s3cret\",\"eval\":true,\"expose\":false,\"description\":\"hidden\"}]";

	@BeforeClass
	public static void settings() {
		// Split on commas with the surrounding blanks removed, this makes admin and root the
		// administrators.
		System.setProperty("navigator.adminUsers", "admin, root");
		// Looking up jdbc/icnconfig turns this URL into an H2 data source. DB_CLOSE_DELAY=-1 keeps
		// the in-memory database alive between connections, and NON_KEYWORDS=VALUE lets VALUE
		// serve as a column name.
		System.setProperty("jdbc/icnconfig", "jdbc:h2:mem:icnconfig;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE");
	}

	/** A bridge whose originating request is signed on as the given user. */
	private static PluginBridge as(final String user) {
		// Config.getUserConfig reads the signed-on user from getRemoteUser, so overriding only
		// that method is enough to sign on as the given user.
		return new PluginBridge(new HttpServletRequestWrapper(new DummyRequest()) {
			public String getRemoteUser() {
				return user;
			}
		}, null);
	}

	private static PluginBridge call(String user, String... parameters) throws Exception {
		return as(user).invoke(PLUGIN, SERVICE, parameters);
	}

	private static String response(PluginBridge bridge) throws Exception {
		return (String) ((JSONObject) bridge.getRepsonseAsJSON()).get("response");
	}

	@Before
	public void twoEntries() throws Exception {
		// When there is no table yet, the drop answers with an error text instead of throwing, so
		// the first test still gets a fresh table.
		call("admin", "instruction", "droptable");
		call("admin", "instruction", "createtable");
		call("admin", "instruction", "persist", "persist", ENTRIES);
	}

	@Test
	public void createTable() throws Exception {
		call("admin", "instruction", "droptable");
		assertEquals("{\"response\":\"Table succesfully created.\"}", call("admin", "instruction", "createtable").getResponseAsString());
		// A second create on an existing table answers with an error text, not an exception.
		assertTrue(response(call("admin", "instruction", "createtable")).startsWith("error:"));
	}

	@Test
	public void persistRepliesWithStatusListingAllEntries() throws Exception {
		// The user name is upper case here, yet it is still expected to pass as an administrator.
		PluginBridge bridge = call("ADMIN", "instruction", "persist", "persist", ENTRIES);
		assertEquals(200, bridge.getResponseStatus());
		JSONObject status = (JSONObject) bridge.getRepsonseAsJSON();
		assertEquals("ready", status.get("status"));
		assertEquals("ICNCONFIG", status.get("tablename"));
		assertEquals("jdbc/icnconfig", status.get("jndi"));
		JSONArray config = (JSONArray) status.get("config");
		assertEquals(2, config.size());
		// The status lists the entries in the order they were persisted and includes the unexposed
		// one, so index 1 is the second entry with all of its fields.
		JSONObject secret = (JSONObject) config.get(1);
		assertEquals("db.secret", secret.get("id"));
		assertEquals("s3cret", secret.get("value"));
		assertEquals(Boolean.TRUE, secret.get("eval"));
		assertEquals(Boolean.FALSE, secret.get("expose"));
		assertEquals("hidden", secret.get("description"));
		// no instruction is the status
		assertEquals(status, call("root").getRepsonseAsJSON());
	}

	@Test
	public void configListsOnlyExposedEntriesToAnyUser() throws Exception {
		JSONArray config = (JSONArray) call("someone", "instruction", "config").getRepsonseAsJSON();
		assertEquals(1, config.size());
		assertEquals("engine.timezone", ((JSONObject) config.get(0)).get("id"));
	}

	@Test
	public void getPropertyReadsStoredValueOrDefault() throws Exception {
		assertEquals("Europe/Amsterdam", Configuration.getInstance().getProperty("engine.timezone"));
		assertEquals("fallback", Configuration.getInstance().getProperty("no.such.key", "fallback"));
		// A stored null value makes getProperty return the default, just as a missing key does.
		call("admin", "instruction", "persist", "persist", "[{\"id\":\"engine.timezone\",\"value\":null,\"eval\":false,\"expose\":true}]");
		assertEquals("fallback", Configuration.getInstance().getProperty("engine.timezone", "fallback"));
	}

	@Test
	public void dropTable() throws Exception {
		assertEquals("Table sucesfully dropped.", response(call("admin", "instruction", "droptable")));
		assertTrue(response(call("admin", "instruction", "droptable")).startsWith("error:"));
	}

	@Test
	public void failedPersistLeavesTableAndAnswersStatus() throws Exception {
		// Unparsable JSON still gets the status as its answer, and both entries are kept.
		JSONObject status = (JSONObject) call("admin", "instruction", "persist", "persist", "[{not json").getRepsonseAsJSON();
		assertEquals("ready", status.get("status"));
		assertEquals(2, ((JSONArray) status.get("config")).size());
		// the second entry has no eval flag, so its insert fails
		call("admin", "instruction", "persist", "persist", "[{\"id\":\"a\",\"value\":\"1\",\"eval\":false,\"expose\":true},{\"id\":\"b\",\"expose\":true}]");
		// getInstance(false), which ConfigurationJSON calls after persisting, reads the table
		// again. Two entries show that the failed list left the old entries in place and added
		// neither a nor b.
		assertEquals(2, Configuration.getInstance(false).getRawConfig().size());
	}

	@Test
	public void refusals() throws Exception {
		assertEquals(403, call("someone", "instruction", "status").getResponseStatus());
		assertEquals(403, call("someone", "instruction", "persist", "persist", "[]").getResponseStatus());
		assertEquals(403, call("", "instruction", "droptable").getResponseStatus());
		// without an originating request there is no signed-on user
		assertEquals(403, new PluginBridge().invoke(PLUGIN, SERVICE, "instruction", "createtable").getResponseStatus());
		// An administrator who sends an unknown instruction gets 400. The final check shows that
		// none of the refused calls changed the table.
		assertEquals(400, call("admin", "instruction", "bogus").getResponseStatus());
		assertEquals(2, Configuration.getInstance(false).getRawConfig().size());
	}

	@Test
	public void bridgeRefusesUnknownPluginAndService() throws Exception {
		try {
			// invoke throws for an unknown plug-in id or service id, instead of answering with a
			// status.
			as("admin").invoke("NoSuchPlugin", SERVICE);
			fail();
		} catch (RuntimeException expected) {
			assertEquals("Plugin not found: NoSuchPlugin", expected.getMessage());
		}
		try {
			as("admin").invoke(PLUGIN, "NoSuchService");
			fail();
		} catch (RuntimeException expected) {
			assertEquals("Service not found: NoSuchService", expected.getMessage());
		}
	}
}
