/*
 * Keeps named values of mixed types in one public HashMap, with chainable typed put methods and
 * lookups by key. Equality and hash code come straight from the map, and toString renders every
 * entry as key=value.
 */
package app.bundle;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

public class Bundle2 {


  private static final Logger LOGGER = Logger.getLogger(Bundle2.class.getCanonicalName());

  public HashMap<String, Object> map;

  public Bundle2() {
    // Starts with room for 8 entries and the default HashMap load factor.
    this.map = new HashMap<>(8);
  }
  /**
   * A load factor of 1.0 lets the map fill to initialCapacity entries before it resizes.
   */
  public Bundle2(int initialCapacity) { this.map = new HashMap<>(initialCapacity, 1.0f); }
  public Object get(String key) {
    return map.get(key);
  }
  /**
   * Returns null when the key is absent or mapped to null. A byte[] value prints as an array
   * identity string, not as its contents.
   */
  public String getString(String key) {
    Object object = map.get(key);
    if (object != null) {
      return object.toString();
    }
    return null;
  }
  /**
   * The set is the map's live view, so removing a key from it removes that entry from the bundle.
   */
  public Set<String> keys() {
    return map.keySet();
  }
  /**
   * A put replaces any earlier value under the same key, whatever its type. Null values are stored
   * as entries.
   */
  public Bundle2 putBoolean(String key, Boolean value) {
    map.put(key, value);
    return this;
  }
  public Bundle2 putByte(String key, Byte value) {
    map.put(key, value);
    return this;
  }

  /**
   * Map equality compares byte[] values by reference, so two bundles holding equal bytes in
   * separate arrays are not equal.
   */
  @Override
  public boolean equals (Object object) {
    if (!(object instanceof Bundle2)) return false;
    return map.equals(((Bundle2)object).map);
  }

  public Bundle2 putDouble(String key, Double value) {
    map.put(key, value);
    return this;
  }
  public Bundle2 putFloat(String key, Float value) {
    map.put(key, value);
    return this;
  }

  public Bundle2 putInt(String key, Integer value) {
    map.put(key, value);
    return this;
  }
  @Override
  public int hashCode (){
    return map.hashCode();
  }

  public Bundle2 putLong(String key, Long value) {
    map.put(key, value);
    return this;
  }
  public Bundle2 putShort(String key, Short value) {
    map.put(key, value);
    return this;
  }
  public Bundle2 putString(String key, String value) {
    map.put(key, value);
    return this;
  }
  public Bundle2 putBytes(String key, byte[] value) {
    map.put(key, value);
    return this;
  }


  public int size() {
    return map.size();
  }

  @Override
  public String toString () {
    StringBuilder sb = new StringBuilder();
    // The order of the pairs follows HashMap iteration and is not fixed.
    for (String key: map.keySet()) {
      String value = this.getString(key);
      // The separator goes only between pairs: {a=1, b=x} gives "a=1 b=x".
      if (sb.length() > 0) sb.append(" ");
      sb.append(key + "=" + value);
    }
    return sb.toString();
  }



}
