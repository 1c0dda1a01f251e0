package nl.lantaro.icn.example;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import nl.lantaro.icn.pluginbridge.DummyRequest;
import nl.lantaro.icn.pluginbridge.PluginBridge;

/**
 * Plays IBM Content Navigator's part for one request: the given user is signed on, and the plug-in
 * service is run through the plug-in bridge with the given parameters; its status and body are
 * printed.
 */
public class PluginBridgeExample {

	public static void main(final String[] args) throws Exception {
		// User, plug-in id and service id are required; later arguments are passed on as name,
		// value pairs.
		if (args.length < 3) {
			System.err.println("usage: PluginBridgeExample <user> <pluginId> <serviceId> [<name> <value>]...");
			System.exit(2);
		}
		// the request that the servlet container hands ICN for the signed-on user
		HttpServletRequest request = new HttpServletRequestWrapper(new DummyRequest()) {
			// This is the user the configuration service takes as signed on.
			public String getRemoteUser() {
				return args[0];
			}
		};
		// the configuration service uses none of ICN's callbacks
		PluginBridge bridge = new PluginBridge(request, null).invoke(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
		// The status is printed first, so refusals such as 403 show even when the body is empty.
		System.out.println("HTTP " + bridge.getResponseStatus());
		System.out.println(bridge.getResponseAsString());
	}
}
