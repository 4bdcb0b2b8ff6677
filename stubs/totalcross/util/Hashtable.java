// Stand-in for the TotalCross SDK class of this name, written from this library's calls.
package totalcross.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class Hashtable {
	private final Map<Object, Object> map;

	public Hashtable(int initialCapacity) {
		map = new LinkedHashMap<>(initialCapacity);
	}

	public Object put(Object key, Object value) {
		return map.put(key, value);
	}

	public Object get(Object key) {
		return map.get(key);
	}

	public Vector getKeys() {
		return new Vector(map.keySet().toArray());
	}
}
