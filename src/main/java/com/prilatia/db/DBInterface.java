/*
 * Contract of row operations each table manager implements for one bean type.
 */
package com.prilatia.db;

import java.util.List;

interface DBInterface<T> {
    boolean insert(T t);
    List<T> getAll();
    boolean update(T t);
    boolean delete(T t);
}
