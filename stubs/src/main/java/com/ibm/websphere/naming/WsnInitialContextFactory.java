package com.ibm.websphere.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Stand-in for WebSphere's naming. A JNDI name is bound to a data source when a system property of
 * that name holds a JDBC URL, e.g. -Djdbc/icnconfig=jdbc:h2:./icnconfig;NON_KEYWORDS=VALUE; the
 * data source is H2's. Only lookup(String) is served.
 */
public class WsnInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new InitialContext(true) {
			public Object lookup(String name) throws NamingException {
				String url = System.getProperty(name);
				if (url == null) {
					throw new NameNotFoundException(name + " is not bound: set the system property " + name + " to a JDBC URL");
				}
				JdbcDataSource dataSource = new JdbcDataSource();
				dataSource.setURL(url);
				return dataSource;
			}
		};
	}
}
