package net.ixsaza.pi3contract.shared;

import android.database.Cursor;
import android.os.RemoteException;

import java.util.NoSuchElementException;

/**
 * Iterates over a cursor, building one ParcelableEntity per row. Subclasses read the current row
 * in getEntityAndIncrementCursor and move the cursor on to the next entity's first row.
 */
public abstract class PICursorEntityIterator implements ParcelableEntityIterator
{
	private final Cursor mCursor;
	private boolean mIsClosed;

	public PICursorEntityIterator(Cursor cursor)
	{
		mCursor = cursor;
		mCursor.moveToFirst();
	}

	/**
	 * Returns the entity the cursor points at and leaves the cursor after its last row.
	 */
	public abstract ParcelableEntity getEntityAndIncrementCursor(Cursor cursor) throws RemoteException;

	public boolean hasNext()
	{
		if(mIsClosed)
			throw new IllegalStateException("calling hasNext() when the iterator is closed");
		return !mCursor.isAfterLast();
	}

	public ParcelableEntity next()
	{
		if(!hasNext())
			throw new NoSuchElementException();
		try
		{
			return getEntityAndIncrementCursor(mCursor);
		}
		catch(RemoteException e)
		{
			throw new RuntimeException("caught a remote exception, this process will die soon", e);
		}
	}

	public void remove()
	{
		throw new UnsupportedOperationException("remove not supported by EntityIterators");
	}

	public void reset()
	{
		if(mIsClosed)
			throw new IllegalStateException("calling reset() when the iterator is closed");
		mCursor.moveToFirst();
	}

	public void close()
	{
		mIsClosed = true;
		mCursor.close();
	}
}
