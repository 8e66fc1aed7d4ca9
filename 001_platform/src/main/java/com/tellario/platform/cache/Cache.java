/*
 * Stores values under a key path of one to five strings and returns the previous value on put and
 * remove, as a map does. A single key goes to a plain HashMap and two to five keys go to one
 * MultiKeyMap, so ["a"] and ["a","b"] are separate entries that never overwrite each other.
 */
package com.tellario.platform.cache;

import com.tellario.core.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.MultiKeyMap;

public class Cache {

	private Map<String, Object> singleKeyMap = new HashMap<>();
	private MultiKeyMap<String, Object> multiKeyMap = new MultiKeyMap<>();

	/**
	 * Returns whatever was stored under the same keys before, or null. An empty list, or one with
	 * six or more keys, throws before anything is stored.
	 */
	public Object put(List<String> keys, Object value) {
		switch (keys.size()) {
		case 1:
			return singleKeyMap.put(keys.get(0), value);
		case 2:
			return multiKeyMap.put(keys.get(0), keys.get(1), value);
		case 3:
			return multiKeyMap.put(keys.get(0), keys.get(1), keys.get(2), value);
		case 4:
			return multiKeyMap.put(keys.get(0), keys.get(1), keys.get(2), keys.get(3), value);
		case 5:
			return multiKeyMap.put(keys.get(0), keys.get(1), keys.get(2), keys.get(3), keys.get(4), value);
		default:
			throw new RuntimeException("1 to 5 keys allowed");
		}
	}

	public Object get(List<String> keys) {
		switch (keys.size()) {
		case 1:
			return singleKeyMap.get(keys.get(0));
		case 2:
			return multiKeyMap.get(keys.get(0), keys.get(1));
		case 3:
			return multiKeyMap.get(keys.get(0), keys.get(1), keys.get(2));
		case 4:
			return multiKeyMap.get(keys.get(0), keys.get(1), keys.get(2), keys.get(3));
		case 5:
			return multiKeyMap.get(keys.get(0), keys.get(1), keys.get(2), keys.get(3), keys.get(4));
		default:
			throw new RuntimeException("1 to 5 keys allowed");
		}
	}

	/**
	 * Must be given the same number of keys that put used, because the key count alone picks which
	 * map is searched.
	 */
	public Object remove(List<String> keys) {
		switch (keys.size()) {
		case 1:
			return singleKeyMap.remove(keys.get(0));
		case 2:
			return multiKeyMap.removeMultiKey(keys.get(0), keys.get(1));
		case 3:
			return multiKeyMap.removeMultiKey(keys.get(0), keys.get(1), keys.get(2));
		case 4:
			return multiKeyMap.removeMultiKey(keys.get(0), keys.get(1), keys.get(2), keys.get(3));
		case 5:
			return multiKeyMap.removeMultiKey(keys.get(0), keys.get(1), keys.get(2), keys.get(3), keys.get(4));
		default:
			throw new RuntimeException("1 to 5 keys allowed");
		}
	}

	@Override
	public String toString() {
		return CommonUtils.strcat("singleKeyMap=", singleKeyMap, ";multiKeyMap=", multiKeyMap);
	}

}
