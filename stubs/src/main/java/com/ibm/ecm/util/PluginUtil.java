package com.ibm.ecm.util;

import com.ibm.ecm.extension.Plugin;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Manifest;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for IBM Content Navigator's plug-in registry. As ICN loads plug-in jars, it takes the
 * class named by the Plugin-Class attribute of every META-INF/MANIFEST.MF on the class path and
 * gives one instance of each.
 */
public class PluginUtil {

	public static Plugin[] getPlugins(HttpServletRequest request) throws Exception {
		Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
		ClassLoader loader = PluginUtil.class.getClassLoader();
		Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
		while (manifests.hasMoreElements()) {
			InputStream in = manifests.nextElement().openStream();
			try {
				String pluginClass = new Manifest(in).getMainAttributes().getValue("Plugin-Class");
				if (pluginClass != null && !plugins.containsKey(pluginClass.trim())) {
					plugins.put(pluginClass.trim(), (Plugin) loader.loadClass(pluginClass.trim()).newInstance());
				}
			} finally {
				in.close();
			}
		}
		return plugins.values().toArray(new Plugin[0]);
	}
}
