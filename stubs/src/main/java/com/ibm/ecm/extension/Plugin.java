package com.ibm.ecm.extension;

/**
 * Stand-in for IBM Content Navigator's plug-in base class: a plug-in names itself and lists the
 * services it offers. ICN itself is not part of this project.
 */
public abstract class Plugin {

	public abstract String getId();

	public PluginService[] getServices() {
		return new PluginService[0];
	}
}
