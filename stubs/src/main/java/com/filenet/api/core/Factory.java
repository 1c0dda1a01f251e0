package com.filenet.api.core;

import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the FileNet Content Engine's factory. The engine's object stores, name=id, are read
 * from objectstores.properties beside this class. Fetches run as the subject on top of the
 * thread's UserContext and fail without one; the property filter is not used.
 */
public class Factory {

	public static class Connection {
		/**
		 * This stub ignores the uri, unlike FileNet, whose connection goes to that server.
		 */
		public static com.filenet.api.core.Connection getConnection(String uri) {
			return new com.filenet.api.core.Connection();
		}
	}

	public static class EntireNetwork {
		public static com.filenet.api.core.EntireNetwork fetchInstance(com.filenet.api.core.Connection connection, Object filter) {
			checkSubject();
			return new com.filenet.api.core.EntireNetwork();
		}
	}

	public static class ObjectStore {
		public static com.filenet.api.core.ObjectStore fetchInstance(Domain domain, String name, Object filter) {
			checkSubject();
			Properties stores = new Properties();
			try {
				InputStream in = Factory.class.getResourceAsStream("objectstores.properties");
				try {
					stores.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException("Cannot read the object stores", e);
			}
			String id = stores.getProperty(name);
			if (id == null) {
				throw new RuntimeException("E_OBJECT_NOT_FOUND: the object store " + name + " was not found in the domain");
			}
			return new com.filenet.api.core.ObjectStore(new Id(id));
		}
	}

	private static void checkSubject() {
		if (UserContext.get().getSubject() == null) {
			throw new SecurityException("E_NOT_AUTHENTICATED: no subject was pushed on the UserContext");
		}
	}
}
