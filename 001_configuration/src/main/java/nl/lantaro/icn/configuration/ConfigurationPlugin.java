package nl.lantaro.icn.configuration;

import com.ibm.ecm.extension.Plugin;
import com.ibm.ecm.extension.PluginService;

import nl.lantaro.icn.configuration.services.ConfigurationService;

/**
 * The plug-in ICN loads, as the Plugin-Class of the jar's manifest; it offers the ConfigurationService.
 */
public class ConfigurationPlugin extends Plugin {

	/**
	 * Callers of the plug-in bridge name the plug-in by this id, so renaming it breaks them.
	 */
	public String getId() {
		return "ConfigurationPlugin";
	}

	public PluginService[] getServices() {
		return new PluginService[] { new ConfigurationService() };
	}
}
