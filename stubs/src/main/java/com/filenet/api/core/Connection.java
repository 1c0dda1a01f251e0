package com.filenet.api.core;

/**
 * Stand-in for a FileNet Content Engine connection. The Content Engine itself is not part of this
 * project; its stand-in runs in-process, so the connection's URI leads nowhere.
 */
public class Connection {

	Connection() {
	}
}
