package com.filenet.api.core;

import com.filenet.api.util.Id;

/**
 * Stand-in for a FileNet Content Engine object store, known by its id.
 */
public class ObjectStore {
	private final Id id;

	ObjectStore(Id id) {
		this.id = id;
	}

	public Id get_Id() {
		return id;
	}
}
