/*
 * Holds one row's ContentValues plus a list of sub-rows, each tagged with a Uri, and lets them be
 * written to and read from a Parcel. Sub-values are added, replaced per Uri, removed by identity
 * and filtered by Uri, all in the one backing list. equals compares content rather than identity
 * and ignores sub-value order. writeToParcel and the private Parcel constructor must agree on
 * field order: entity values, then the sub-value count, then a Uri and ContentValues for each
 * sub-value.
 */
package net.ixsaza.pi3contract.shared;

import android.content.ContentValues;
import android.content.Entity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * A container of entity values and their joined sub-values, along with
 * helper methods, that can be passed in a {@link Parcel}.
 */
public final class ParcelableEntity implements Parcelable
{    
    /**
     * Entity row values, stored by reference when passed to the constructor, so later edits by the
     * caller show through here.
     */
    private final ContentValues mValues;
    /**
     * Sub-rows in insertion order, where the same Uri may appear many times; every element needs a
     * non-null uri, since lookups call uri.equals on it.
     */
    private final ArrayList<Entity.NamedContentValues> mSubValues;
    
    public ParcelableEntity(ContentValues entityValues)
    {
        mValues = entityValues;
        mSubValues = new ArrayList<Entity.NamedContentValues>();
    }
    
    public ParcelableEntity()
    {
        this(new ContentValues());
    }
    
    /**
     * Copies the top-level ContentValues and the list itself, but the new list holds the same
     * NamedContentValues objects as other.
     */
    public ParcelableEntity(ParcelableEntity other)
    {
        mValues = new ContentValues(other.getEntityValues());
        mSubValues = new ArrayList<Entity.NamedContentValues>(other.getSubValues());
    }
    
    @Override
	public boolean equals(Object o) {
		// Equal when the entity values match and both hold the same number of sub-values, each
		// with its own same-uri, same-values match in other; order does not matter.
		if(o instanceof ParcelableEntity)
		{
			ParcelableEntity other = (ParcelableEntity) o;
			if(compareCV(mValues, other.mValues) && mSubValues.size() == other.mSubValues.size())
			{
				// Working copy of other's sub-values; each match is removed so one entry in other
				// cannot satisfy two entries here, e.g. two identical sub-values here need two in
				// other.
				ArrayList<Entity.NamedContentValues> unmatched = new ArrayList<Entity.NamedContentValues>(other.mSubValues);
				for(Entity.NamedContentValues ncv : mSubValues)
				{
					boolean containsValue = false;
					for(Entity.NamedContentValues otherNCV : unmatched)
					{
						if(ncv.uri.equals(otherNCV.uri) && compareCV(ncv.values,otherNCV.values))
						{
							containsValue = true;
							// Removing inside the for-each works only because the loop breaks
							// right after.
							unmatched.remove(otherNCV);
							break;
						}
					}
					
					if(!containsValue)
						return false;
				}
				
				return true;
			}
		}
		
		return false;
		
	}
    
    /**
     * True when both maps have the same size and every key of one is in two with an equal value,
     * where two nulls count as equal. Example: {a=1, b=null} matches {b=null, a=1} but not {a=1,
     * c=null}.
     */
    private static boolean compareCV(ContentValues one,ContentValues two)
    {
    	if(one.size() == two.size())
    	{
    		for(Map.Entry<String, Object> entry : one.valueSet())
    		{
    			if(!two.containsKey(entry.getKey()))
    				return false;
    			
    			final Object oneObject = entry.getValue();
    			final Object twoObject = two.get(entry.getKey());
    			
    			if(oneObject != null || twoObject != null)
    			{
	    			// Exactly one side is null at this point, so the values differ; this check
	    			// also keeps the equals call below from running on a null oneObject.
	    			if((oneObject == null) != (twoObject == null))
	    				return false;
	    			
	    			if(!oneObject.equals(twoObject))
	    				return false;
    			}
    		}
    		
    		return true;
    	}
    	
    	return false;
    }
    
    public ContentValues getEntityValues()
    {
        return mValues;
    }
    
    /**
     * Returns the live list, so changes made through it affect this entity and what it writes to a
     * Parcel.
     */
    public ArrayList<Entity.NamedContentValues> getSubValues()
    {
        return mSubValues;
    }
    
    public boolean hasSubValues(Uri uri)
    {
    	for(Entity.NamedContentValues values : mSubValues)
    	{
    		if(values.uri.equals(uri))
    			return true;
    	}
    	
    	return false;
    }
    
    /**
     * Collects the values of every sub-row whose uri equals the argument, in list order; returns
     * an empty list when none match.
     */
    public ArrayList<ContentValues> getSubValues(Uri uri)
    {
    	ArrayList<ContentValues> rval = new ArrayList<ContentValues>();
    	for(Entity.NamedContentValues values : mSubValues)
    	{
    		if(values.uri.equals(uri))
    			rval.add(values.values);
    	}
    	
    	return rval;
    }
    
    public void setSubValues(ArrayList<Entity.NamedContentValues> values)
    {
    	// Clearing first leaves the list holding exactly the given entries, while the same list
    	// object is kept, so references from getSubValues stay current.
    	mSubValues.clear();
    	mSubValues.addAll(values);
    }
    
    public void setSubValues(Uri uri,ArrayList<ContentValues> values)
    {
    	// Walks backwards so that removing an index doesn't shift entries not yet checked.
    	for(int i = mSubValues.size() - 1;i >= 0;i--)
    	{
    		if(mSubValues.get(i).uri.equals(uri))
    			mSubValues.remove(i);
    	}
    	
    	for(ContentValues cv : values)
    	{
    		this.addSubValue(uri, cv);
    	}
    }
    
    public void addSubValue(Uri uri, ContentValues values)
    {
        mSubValues.add(new Entity.NamedContentValues(uri, values));
    }
    
    /**
     * Matches by reference, not by content, and removes only the last matching entry found
     * scanning from the end; a ContentValues that isn't in the list leaves it unchanged.
     */
    public void removeSubValue(ContentValues cv)
    {
    	for(int i = mSubValues.size() - 1;i >= 0;i--)
    	{
    		if(mSubValues.get(i).values == cv)
    		{
    			mSubValues.remove(i);
    			break;
    		}
    	}
    }

    /** {@inheritDoc} */
    @Override
    public String toString() 
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("Entity: ").append(getEntityValues());
        for(Entity.NamedContentValues namedValue : getSubValues())
        {
            builder.append("\n  ").append(namedValue.uri);
            builder.append("\n  -> ").append(namedValue.values);
        }
        return builder.toString();
    }

    public int describeContents() 
    {
        return 0;
    }

    /**
     * Field order here must stay in step with the Parcel constructor below.
     */
    public void writeToParcel(Parcel dest, int flags) 
    {
        dest.writeParcelable(mValues, 0);

        dest.writeInt(mSubValues.size());
        for (Entity.NamedContentValues namedValues : mSubValues) 
        {
            dest.writeParcelable(namedValues.uri, 0);
            dest.writeParcelable(namedValues.values, 0);
        }
    }

    public static final Parcelable.Creator<ParcelableEntity> CREATOR = 
            new Parcelable.Creator<ParcelableEntity>() 
            {
                public ParcelableEntity createFromParcel(Parcel in) 
                {
                    return new ParcelableEntity(in);
                }

                public ParcelableEntity[] newArray(int size) 
                {
                    return new ParcelableEntity[size];
                }
            };

    /**
     * Reads in the order writeToParcel writes: entity values, the count, then numOfSubValues pairs
     * of Uri and ContentValues.
     */
    private ParcelableEntity(Parcel in) 
    {
        mValues = (ContentValues)in.readParcelable(null);
        mSubValues = new ArrayList<Entity.NamedContentValues>();

        int numOfSubValues = in.readInt();
        for (int i = 0; i < numOfSubValues; i++) 
        {
            Uri uri = (Uri)in.readParcelable(null);
            ContentValues values = (ContentValues)in.readParcelable(null);
            mSubValues.add(new Entity.NamedContentValues(uri, values));
        }
    }
}
