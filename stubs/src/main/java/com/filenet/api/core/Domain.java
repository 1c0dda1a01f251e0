package com.filenet.api.core;

/**
 * Stand-in for a FileNet Content Engine domain; its object stores are the stand-in engine's, read by
 * Factory.ObjectStore.
 */
public class Domain {

	Domain() {
	}
}
