package nl.lantaro.icn.configuration;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Converts the configuration entries to and from JSON: one object per entry, keyed by the column
 * names of the configuration table, with eval and expose as booleans.
 */
public class ConfigurationJSON {

	/**
	 * @param exposedOnly if true, only the entries whose expose flag is set are listed
	 * @return the cached configuration as a JSON array
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray getConfigAsJSONArray(boolean exposedOnly) throws SQLException {
		ArrayList<ConfigurationEntry> entries = Configuration.getInstance().getRawConfig();
		// Null means the table was never read; an empty table still gives an empty array.
		if (entries == null) {
			throw new ConfigException("The configuration has not been read from the database");
		}
		JSONArray result = new JSONArray();
		for (ConfigurationEntry entry : entries) {
			// A null expose flag counts as not exposed, so such entries are left out of the
			// exposed list.
			if (!exposedOnly || Boolean.TRUE.equals(entry.getExpose())) {
				JSONObject json = new JSONObject();
				json.put(Configuration.DB_COL_KEY, entry.getKey());
				json.put(Configuration.DB_COL_VALUE, entry.getValue());
				json.put(Configuration.DB_COL_EVALFRONTEND, entry.getEvaluate());
				json.put(Configuration.DB_COL_EXPOSEFRONTEND, entry.getExpose());
				json.put(Configuration.DB_COL_DESCRIPTION, entry.getDescription());
				result.add(json);
			}
		}
		return result;
	}

	/**
	 * Replaces the stored configuration with the given entries, then reloads it from the table.
	 */
	public static void persistConfigFromJSONArray(JSONArray config) throws SQLException {
		ArrayList<ConfigurationEntry> entries = new ArrayList<ConfigurationEntry>();
		for (Object item : config) {
			// Every item must be an object, or the cast throws; keys it lacks become null fields.
			JSONObject json = (JSONObject) item;
			entries.add(new ConfigurationEntry((String) json.get(Configuration.DB_COL_KEY),
					(String) json.get(Configuration.DB_COL_VALUE),
					(Boolean) json.get(Configuration.DB_COL_EVALFRONTEND),
					(Boolean) json.get(Configuration.DB_COL_EXPOSEFRONTEND),
					(String) json.get(Configuration.DB_COL_DESCRIPTION)));
		}
		Configuration.getInstance().persist(entries);
		// Reload so the cached entries match what the table now holds.
		Configuration.getInstance(false);
	}
}
