// Stands in for db4o's com.db4o.ObjectSet (db4o is not served): the result of a query, a list.
package com.db4o;

import java.util.List;

public interface ObjectSet<T> extends List<T> {
}
