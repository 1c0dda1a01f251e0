package com.ibm.ecm.configuration;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for IBM Content Navigator's configuration. The signed-on user is the one the servlet
 * container gives; the administrators of a settings id (such as "navigator") are read,
 * comma-separated, from the system property "&lt;id&gt;.adminUsers".
 */
public class Config {

	public static UserConfig getUserConfig(HttpServletRequest request) {
		return new UserConfig(request.getRemoteUser());
	}

	public static SettingsConfig getSettingsConfig(String id) {
		return new SettingsConfig(id);
	}

	public static class UserConfig {
		private final String objectId;

		UserConfig(String objectId) {
			this.objectId = objectId;
		}

		public String getObjectId() {
			return objectId;
		}
	}

	public static class SettingsConfig {
		private final String id;

		SettingsConfig(String id) {
			this.id = id;
		}

		public String[] getAdminUsers() {
			String admins = System.getProperty(id + ".adminUsers", "").trim();
			return admins.length() == 0 ? new String[0] : admins.split("\\s*,\\s*");
		}
	}
}
