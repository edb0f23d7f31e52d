/*
 * Serializable base for stored records that carry a nullable Long id, plus a helper that collects
 * the ids of a list in order.
 */
package com.rentavik.lib.persistance.preferences.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

abstract class DataObject implements Serializable {

	private static final long serialVersionUID = -2928385608007018041L;

	static final String COLUMN_ID = "_id";

	private Long mId;

	void setId(final Long id) {
		mId = id;
	}

	Long getId() {
		return mId;
	}

	static <T extends DataObject> List<Long> getIds(final List<T> objects) {
		List<Long> ids = new ArrayList<Long>();
		// A null list yields an empty list; null ids are added as they are.
		if (objects != null) {
			for (T obj : objects) {
				ids.add(obj.getId());
			}
		}
		return ids;
	}
}
