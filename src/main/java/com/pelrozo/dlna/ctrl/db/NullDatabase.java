/*
 * Database that persists nothing: start, stop and store do nothing, save and delete report 1
 * without acting, and both queries return a new empty list.
 */
package com.pelrozo.dlna.ctrl.db;

import java.util.ArrayList;
import java.util.List;

public final class NullDatabase implements Database {

	@Override
	public final void start() {
		// do nothing

	}

	@Override
	public final void stop() {
		// do nothing

	}

	@Override
	public final int save(final Object obj) {
		return 1;
	}

	@Override
	public final <T> void store(final T obj) {
		// do nothing
	}

	@Override
	public final int delete(final Object obj) {
		return 1;
	}

	@Override
	public final <T> List<T> loadAll(final Class<T> clazz) {
		return new ArrayList<T>();
	}

	@Override
	public final <T> List<T> findByExample(final Object obj) {
		return new ArrayList<T>();
	}

}
