package com.ibm.ecm.extension;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for IBM Content Navigator's plug-in service base class: a service that ICN runs for a
 * request addressed to its id.
 */
public abstract class PluginService {

	public abstract String getId();

	public abstract void execute(PluginServiceCallbacks callbacks, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
