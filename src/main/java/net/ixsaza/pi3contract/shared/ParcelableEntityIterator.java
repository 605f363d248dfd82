/*
 * Iterator of ParcelableEntity values that callers can also close and reset.
 */
package net.ixsaza.pi3contract.shared;

import java.util.Iterator;

public interface ParcelableEntityIterator extends Iterator<ParcelableEntity> 
{
    public void close();
  
    public void reset();
}
