package com.filenet.api.util;

import java.util.UUID;

/**
 * Stand-in for a FileNet Content Engine object id, a GUID that prints as {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
 */
public class Id {
	private final UUID guid;

	public Id(String id) {
		this.guid = UUID.fromString(id.replace("{", "").replace("}", ""));
	}

	public String toString() {
		return "{" + guid.toString().toUpperCase() + "}";
	}
}
