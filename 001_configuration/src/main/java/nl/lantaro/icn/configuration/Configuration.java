package nl.lantaro.icn.configuration;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Configuration {
	private static Logger logger = Logger.getLogger(Configuration.class.getCanonicalName());

	private static String DATASOURCEJNDI; 
	private static String CONFIGTABLENAME;
	private static String CREATETABLEQUERY;

	private static Configuration _instance;

	public static final String DB_COL_KEY = "id";
	public static final String DB_COL_VALUE = "value";
	public static final String DB_COL_EXPOSEFRONTEND = "expose";
	public static final String DB_COL_EVALFRONTEND = "eval";
	public static final String DB_COL_DESCRIPTION = "description";

	private Properties flatConfiguration = new Properties();
	private ArrayList<ConfigurationEntry> config;

	private Configuration() {
		// The settings file is read from the plugin's own classpath; a missing file gives a
		// null stream, and the failed load is wrapped in ConfigException.
		try (InputStream propertyFile  = Configuration.class.getClassLoader().getResourceAsStream("config.properties")) {
			Properties p = new Properties();
			p.load(propertyFile);
			DATASOURCEJNDI = p.getProperty("DATASOURCEJNDI");
			CONFIGTABLENAME = p.getProperty("CONFIGTABLENAME");
			CREATETABLEQUERY = p.getProperty("CREATETABLEQUERY");
		} catch (Exception any) {
			// Both the class and its settings are static; they are set once, when the singleton is
			// first built.
			throw new ConfigException("Failure while trying to read plugin.jar!config.properties -> " + any.getMessage(),any);
		}
		flatConfiguration = new Properties();
	}

	/**
	 * Returns the instance of configuration
	 * @param useCache
	 * 	if true, returns config from cache if available.
	 * @return the instance of configuration
	 */
	public static synchronized Configuration getInstance(boolean useCache) throws SQLException {
		// The first call always reads the database, whatever useCache says, because the new
		// instance holds no entries yet.
		if (_instance == null) {
			_instance = new Configuration();
			// no use trying to load config from cache if no cache present!
			useCache = false;
		}
		if (!useCache) {
			_instance.refreshConfigFromDB();
		}
		return _instance;
	}
	
	public static Configuration getInstance() throws SQLException {
		return getInstance(true);
	}
	
	public static Configuration getInstanceSupressExceptions(boolean useCache) {
		try {
			getInstance(useCache);
		} catch(Exception e){
			// only to be used if we expect we don't have a config table yet
		}
		// Returns the instance even when loading failed, so callers such as createTable can still
		// reach the datasource when no table exists yet.
		return _instance;
	}

	@SuppressWarnings("resource")
	private synchronized void refreshConfigFromDB() throws SQLException {
		
		/* This is intended to be the in-memory result of calling this method.
		 * Only if all succeeds, will the flatConfiguration field be overwritten with the intermediate kv var.
		 * Same for config field.
		 */
		ArrayList<ConfigurationEntry> rawConfig = new ArrayList<ConfigurationEntry>();
		Properties kvConfig = new Properties();
		
		java.sql.Connection dsConnection = null; 
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		// The table name comes from config.properties and is concatenated into the SQL, so it must
		// be a plain identifier.
		String query = "select * from " + CONFIGTABLENAME;
		try {
			logger.fine("Opening connection to navigator plugin DS");
			dsConnection = getConfigDS().getConnection();
			stmt = dsConnection.createStatement();
			rs = stmt.executeQuery(query);
			while(rs.next()){
				String key = rs.getString(DB_COL_KEY);
				String value = rs.getString(DB_COL_VALUE);
				String eval = rs.getString(DB_COL_EVALFRONTEND);
				String expose = rs.getString(DB_COL_EXPOSEFRONTEND);
				String description = rs.getString(DB_COL_DESCRIPTION);

				// A later row with the same id overwrites the earlier one in the flat map, while
				// rawConfig keeps both rows. A null value is left out of the flat map.
				if (value != null) {
					kvConfig.put(key, value);
				}
				// Boolean.valueOf is true only for "true" in any case; null or any other text in
				// the eval or expose column becomes false.
				rawConfig.add(new ConfigurationEntry(key,value,Boolean.valueOf(eval),Boolean.valueOf(expose),description));
			}
		} finally {
			logger.fine("Closing connection to navigator plugin DS");
			try{rs.close();}catch (Exception e){};
			try{stmt.close();}catch (Exception e) {};
			try{dsConnection.close();}catch(Exception ignoreAll) {
				logger.warning("Error closing connection to navigator plugin DS. Please mind connectionpool!");
			};
		}
		
		// Reached only when the whole read succeeded; any SQLException above propagates first and
		// leaves the previous flatConfiguration and config in place.
		flatConfiguration.clear();
		flatConfiguration.putAll(kvConfig);
		config = rawConfig;
	}

	private DataSource getConfigDS() {
		try {
			logger.fine("Create websphere naming InitialContextFactory");
			Hashtable<String,String> env = new Hashtable<String, String>();
			// The WebSphere naming factory is forced, so the lookup works only inside that
			// application server.
			env.put("java.naming.factory.initial", "com.ibm.websphere.naming.WsnInitialContextFactory");
			Context ctx = new InitialContext(env);
			logger.finest("Lookup " + DATASOURCEJNDI);
			DataSource dataSource = (DataSource) ctx.lookup(DATASOURCEJNDI);
			if(dataSource == null) {
				throw new NamingException("Failed lookup (returned null)");
			}
			logger.finest("Lookup done ");
			return dataSource;

		} catch  (Exception any) {
			logger.severe("Failed to lookup datasource for configuration, JNDI:" +DATASOURCEJNDI);
			throw new ConfigException("Failed to lookup datasource for configuration, JNDI:" +DATASOURCEJNDI
					+ ", reason: " + any.getMessage());
		}
	}

	/**
	 * Replaces the content of the configuration table with the given entries.
	 * 
	 * @param props the configuration entries to store
	 * @throws SQLException if the database access fails
	 */
	@SuppressWarnings("resource")
	protected synchronized void persist(ArrayList<ConfigurationEntry> props) throws SQLException {
		
		java.sql.Connection dsConnection = null; 

		try {
			logger.fine("Opening connection to " + DATASOURCEJNDI);
			// The delete and the inserts are one transaction; a failed insert rolls it back and
			// leaves the table as it was.
			dsConnection = getConfigDS().getConnection();
			dsConnection.setAutoCommit(false);
			logger.fine("Persisting configuration to " + DATASOURCEJNDI);
			java.sql.Statement stmtClear = dsConnection.createStatement();
			stmtClear.executeUpdate("delete from " + CONFIGTABLENAME);
			stmtClear.close();
			for(ConfigurationEntry confProperty : props) {
				logger.finer(String.format("Persisting property %1$s with value %2$s", confProperty.getKey(),confProperty.getValue()));
				java.sql.PreparedStatement stmtInsert = dsConnection.prepareStatement(
						"insert into " + CONFIGTABLENAME + 
						"(" + DB_COL_KEY + "," + DB_COL_VALUE + "," + DB_COL_EVALFRONTEND + 
						"," + DB_COL_EXPOSEFRONTEND + "," + DB_COL_DESCRIPTION + ") values(?,?,?,?,?)");
				stmtInsert.setString(1, confProperty.getKey());
				stmtInsert.setString(2, confProperty.getValue());
				// getEvaluate and getExpose must be non-null here, and they are stored as the text
				// "true" or "false", which matches what refreshConfigFromDB parses back.
				stmtInsert.setString(3, confProperty.getEvaluate().toString());
				stmtInsert.setString(4, confProperty.getExpose().toString());
				stmtInsert.setString(5, confProperty.getDescription());
				stmtInsert.executeUpdate();
				stmtInsert.close();
			}
			dsConnection.commit();
		} finally {
			logger.fine("Closing connection to navigator plugin DS");
			try{dsConnection.rollback();}catch(Exception ignoreAll){};
			try{dsConnection.close();}catch(Exception ignoreAll) {
				logger.warning("Error closing connection to navigator plugin DS. Please mind connectionpool!");
			};
		}


	}
	
	@SuppressWarnings("resource")
	public synchronized void createTable() throws SQLException {
		java.sql.Connection dsConnection = null; 
		java.sql.Statement stmt = null;
		try {
			// CREATETABLEQUERY is a format string taking the table name followed by the five
			// column names in this order.
			String sqlCreateTable = String.format(CREATETABLEQUERY,CONFIGTABLENAME, DB_COL_KEY, DB_COL_VALUE,
					DB_COL_EVALFRONTEND, DB_COL_EXPOSEFRONTEND, DB_COL_DESCRIPTION);
			dsConnection = getConfigDS().getConnection();
			dsConnection.setAutoCommit(true);
			stmt = dsConnection.createStatement();
			stmt.executeUpdate(sqlCreateTable);
		}finally {
			try{dsConnection.close();}catch(Exception e){};
			try{stmt.close();}catch(Exception e){};
		}
	}

	/**
	 * Retrieves a property from its canonical name.
	 * 
	 * @param canonicalPropertyName e.g. : "engine.timezone"
	 * @param valueIfNullOrNotPresent value to be returned if the requested property doesn't exist or is set to null
	 * @return the configured value, or valueIfNullOrNotPresent
	 */
	public synchronized String getProperty(String canonicalPropertyName, String valueIfNullOrNotPresent) {
		if (!flatConfiguration.containsKey(canonicalPropertyName)) {
			logger.severe("Requested property nog configured in central configuration instance: " + canonicalPropertyName);
		}
		// Properties cannot hold null values, so keys stored with a null value are absent and
		// get the default too.
		return flatConfiguration.getProperty(canonicalPropertyName, valueIfNullOrNotPresent);
	}
	
	/**
	 * Retrieves a property from its canonical name. Returns null if the property is not configured.
	 * 
	 * @param canonicalPropertyName e.g. : "engine.timezone"
	 * @return the configured value, or null
	 */
	public synchronized String getProperty(String canonicalPropertyName) {
		return this.getProperty(canonicalPropertyName,null);
	}

	/**
	 * Gives the live list, not a copy; it stays null until a database read has succeeded.
	 */
	protected ArrayList<ConfigurationEntry> getRawConfig() {
		return this.config;
	}
		
	
	public void dropTable() throws SQLException {
		java.sql.Connection dsConnection = null; 
		java.sql.Statement stmt = null;
		try {
			String sqlDropTable = "drop table " + CONFIGTABLENAME;
			dsConnection = getConfigDS().getConnection();
			dsConnection.setAutoCommit(true);
			stmt = dsConnection.createStatement();
			stmt.executeUpdate(sqlDropTable);
		}finally {
			try{dsConnection.close();}catch(Exception e){};
			try{stmt.close();}catch(Exception e){};
		}		
		
	}
}
