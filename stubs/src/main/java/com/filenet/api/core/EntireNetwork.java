package com.filenet.api.core;

/**
 * Stand-in for the FileNet Content Engine's whole network of domains; this engine has one, its
 * local domain.
 */
public class EntireNetwork {
	private final Domain localDomain = new Domain();

	EntireNetwork() {
	}

	public Domain get_LocalDomain() {
		return localDomain;
	}
}
