/*
 * Contract for the app's object store: a start and stop lifecycle, saving, storing and deleting
 * objects, and querying by class or by example template.
 */
package com.pelrozo.dlna.ctrl.db;

import java.util.List;

public interface Database {

	/**
	 * init
	 */
	public abstract void start();

	/**
	 * shutdown
	 */
	public abstract void stop();

	public abstract int save(Object obj);

	public abstract <T> void store(T entity);

	public abstract int delete(Object obj);

	public abstract <T> List<T> loadAll(Class<T> entityType);

	public abstract <T> List<T> findByExample(Object template);

}
