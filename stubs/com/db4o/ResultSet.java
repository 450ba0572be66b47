// Part of the stand-in for db4o (see Db4oEmbedded): the ObjectSet that queries return.
package com.db4o;

import java.util.ArrayList;

final class ResultSet<T> extends ArrayList<T> implements ObjectSet<T> {
    private static final long serialVersionUID = 1L;
}
