package com.jalrarix.core.util.store;

import java.io.Serializable;

/** A bean kept in SharedPreferencesUtil lists; isSame tells when two entries are the same one. */
public abstract class SharedPreferencesDTO<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract boolean isSame(T o);
}
