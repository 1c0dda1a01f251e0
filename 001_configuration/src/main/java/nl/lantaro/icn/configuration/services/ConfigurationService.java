/*
 * Handles one plugin request, choosing its action from the instruction parameter. "config" returns
 * the configuration as JSON to any caller. Every other instruction requires the caller's object id
 * to match an entry in the navigator admin user list. Table creation, dropping and persisting go
 * through the Configuration singleton and ConfigurationJSON. Each reply is written as JSON text to
 * the response writer. getStatus collects table name, JNDI name and configuration into one object
 * and reports failures in its status field instead of throwing.
 */
package nl.lantaro.icn.configuration.services;

import com.ibm.ecm.configuration.Config;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.lantaro.icn.configuration.Configuration;
import nl.lantaro.icn.configuration.ConfigurationJSON;

public class ConfigurationService extends PluginService {
	private static Logger logger = Logger.getLogger(ConfigurationService.class.getCanonicalName());

	public String getId() {
		return "ConfigurationService";
	}

	public String getOverriddenService() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public void execute(PluginServiceCallbacks pluginServiceCallbacks, HttpServletRequest request, HttpServletResponse response) throws Exception {
 
		String instruction = request.getParameter("instruction");
		// "config" is checked before the admin test, so it never needs admin rights. A null
		// instruction skips this branch.
		if("config".equals(instruction)){
			// Can be called by any user, any time
			response.getWriter().append(ConfigurationJSON.getConfigAsJSONArray(true).toString());
		} else {
			// from this point on, the user needs to be a navigator administrator
			if (isAdminUser(request)){
				// A missing instruction is handled like "status".
				if ("status".equals(instruction) || instruction == null) {
					response.getWriter().append(getStatus().toString());
				} else if ("createtable".equals(instruction)) {
					JSONObject _response = new JSONObject();
					try {
						// The suppressing variant is used because the table may not exist yet, so
						// a failing refresh is swallowed before the create statement runs.
						Configuration.getInstanceSupressExceptions(false).createTable();
						_response.put("response", "Table succesfully created.");
						Configuration.getInstance(true);
					} catch (Exception any) {
						// A fresh object replaces the partly filled one, so an error reply holds
						// only the error message.
						_response = new JSONObject();
						_response.put("response","error:" + any.getMessage());
					} finally {
						response.getWriter().append(_response.toString());
					}
				} else if ("droptable".equals(instruction)) {
					// drops the configuration table; the cached configuration stays in memory
					JSONObject _response = new JSONObject();
					try {
						Configuration.getInstanceSupressExceptions(false).dropTable();
						_response.put("response", "Table sucesfully dropped.");
						Configuration.getInstance(true);
					} catch (Exception any) {
						_response = new JSONObject();
						_response.put("response","error:" + any.getMessage());
					} finally {
						response.getWriter().append(_response.toString());
					}
				} else if ("persist".equals(instruction)) {
					try {
							// The "persist" parameter carries the JSON array as text. Parse or
							// store failures are swallowed, and the caller sees the status written
							// in the finally block either way.
							JSONArray configToPersist = JSONArray.parse(request.getParameter("persist"));
							ConfigurationJSON.persistConfigFromJSONArray(configToPersist);
					} catch (Exception any) {
						// the current status is returned either way
					} finally{
						response.getWriter().append(getStatus().toString());
					}
				} else { // unknown instruction
					// An admin sending an unrecognised instruction gets 400. A non-admin gets 403
					// for anything but "config".
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
			} else {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
			}
		}
	}
	

	@SuppressWarnings("unchecked")
	private JSONObject getStatus() {
		
		Properties p = new Properties();
		// Configuration keeps its copies of these values private, so the file is read again here.
		// A read failure is only logged, and both entries then come out null.
		try (InputStream propertyFile  = getClass().getClassLoader().getResourceAsStream("config.properties")) {
			p.load(propertyFile);
		} catch (Exception any) {
			logger.log(Level.SEVERE,"Failure while trying to read plugin.jar!config.properties.",any);
		}

		JSONObject result = new JSONObject();
		result.put("tablename", p.getProperty("CONFIGTABLENAME"));
		result.put("jndi", p.getProperty("DATASOURCEJNDI"));

		try {	
			JSONArray jsonArray = ConfigurationJSON.getConfigAsJSONArray(false);
			result.put("config", jsonArray);
			result.put("status", "ready");
		} catch (Exception any) {
			result.put("status", "failure:" + any.getMessage());
			// An empty array is put in on failure so the reply always carries a "config" key.
			result.put("config", new JSONArray()); 
			logger.log(Level.SEVERE,"Failure while trying to read config.",any);
		}
		return result;
	}
	
	private boolean isAdminUser(HttpServletRequest request) {
		try {
			// A blank or missing object id, no match, or any exception while reading user or
			// settings config all return false. Access is denied whenever the check cannot
			// complete. The comparison ignores case.
			String currentUser = Config.getUserConfig(request).getObjectId();
			if (currentUser == null || currentUser.trim().length() == 0) {
				return false;

			} else {
				for (String configuredAdmin : Config.getSettingsConfig("navigator").getAdminUsers()) {
					if (currentUser.equalsIgnoreCase(configuredAdmin)) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception any) {
			logger.log(Level.WARNING, "Failed in determining if logged-in-user is admin-user when accesing the central configuration plugin.", any);
			return false;
		}
	}
}
