package com.p.lib.entity.post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Request parameters kept as text, so a ParamPost can travel in an Intent. A null value removes
 * the key instead of sending "null".
 */
public class ParamPost implements Serializable {
	private static final long serialVersionUID = 4385937719316447431L;
	private final HashMap<String, String> params = new HashMap<String, String>();
	private final ArrayList<String> pathes = new ArrayList<String>();

	public ParamPost add(String key, Object value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, String.valueOf(value));
		}
		return this;
	}

	/**
	 * Alternating keys and values: build("id", 1, "name", "a").
	 */
	public static ParamPost build(Object... keysAndValues) {
		ParamPost post = new ParamPost();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			post.add(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return post;
	}

	public String get(String key) {
		return params.get(key);
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	/**
	 * Path segments a GET appends to its URL.
	 */
	public List<String> getPathes() {
		return pathes;
	}
}
