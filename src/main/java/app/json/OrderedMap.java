/*
 * Map that remembers key insertion order: a HashMap holds the values and a parallel list holds the
 * keys. put, insertAt, removeKey, removeAt, putAll and clear update both, so keyAt, valueAt and
 * lastValue follow list order. entries() and clone() expose the HashMap's own unordered view.
 */
package app.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderedMap<K, V> {

	private List<K> keys = new ArrayList<K>();
	private HashMap<K, V> map = null;

	public OrderedMap() {
		this(5);
	}

	public void insertAt(int index, K key, V value) {
		// An existing key is moved to index instead of being duplicated, and index counts after
		// that removal. An index outside 0..size makes the list add throw after the map was
		// already updated.
		if (map.containsKey(key)) {
			keys.remove(key);
		}
		map.put(key, value);
		keys.add(index, key);
	}

	/**
	 * Re-putting an existing key replaces its value but keeps its original position.
	 */
	public V put(K key, V value) {
		if (!map.containsKey(key)) {
			keys.add(key);
			return map.put(key, value);
		}
		return map.put(key, value);
	}

	public V removeKey(K key) {
		if (map.containsKey(key)) {
			keys.remove(key);
			return map.remove(key);
		}
		return null;
	}

	public Set<Map.Entry<K, V>> entries() {
		return map.entrySet();
	}

	public int size() {
		return map.size();
	}

	public OrderedMap(int capacity) {
		map = new HashMap<K, V>(capacity, 0.85F);
	}

	@Override
	@SuppressWarnings("unchecked")
	public HashMap<K, V> clone() {
		return (HashMap<K, V>) map.clone();
	}

	public V removeAt(int index) {
		K key = keyAt(index);
		if (key != null) {
			return removeKey(key);
		}
		return null;
	}
	
	/**
	 * True only when an old non-null value was replaced. A first insertion, or replacing a null
	 * value, returns false.
	 */
	public boolean putIfChanged(K key,V value){
		return put(key, value)!=null;
	}

	/**
	 * Returns the live key list, so edits made through it bypass the map.
	 */
	public List<K> keyList() {
		return this.keys;
	}

	public void putAll(OrderedMap<K, V> other) {
		for (K key : other.keyList()) {
			if (!this.map.containsKey(key)) {
				this.keys.add(key);
			}
		}
		this.map.putAll(other.map);
	}

	public K keyAt(int index) {
		// Negative or too-large indexes return null instead of throwing.
		if (index >= 0) {
			if (keys.size() > 0) {
				if (index < keys.size()) {
					return keys.get(index);
				}
			}
		}
		return null;
	}

	public void clear() {
		keys.clear();
		map.clear();
	}

	public V valueAt(int index) {
		if (index >= 0) {
			if (keys.size() > 0) {
				if (index < keys.size()) {
					return map.get(keys.get(index));
				}
			}
		}
		return null;
	}

	public V get(K key) {
		return map.get(key);
	}

	public V lastValue() {
		if (this.keys.size() > 0) {
			return map.get(this.keys.get(this.keys.size() - 1));
		} else {
			return null;
		}
	}

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}

	
}
