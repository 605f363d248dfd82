/*
 * Extends HashMap with a linear reverse lookup that returns the first key whose value equals the
 * given non-null value, or null.
 */
package net.ixsaza.pi3contract.shared;

import java.util.HashMap;
import java.util.Map;

public class BiMap<K,V> extends HashMap<K,V> 
{
    public K getKeyByValue(V value) 
    {
    	K key = null;
        for (Map.Entry<K, V> entry : entrySet()) 
        {
            if (value.equals(entry.getValue())) 
            {
                key = entry.getKey();
                break;
            }
        }
      	return key;
    }
}
