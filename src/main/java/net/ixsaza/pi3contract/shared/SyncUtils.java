/*
 * Reads sync state from the PIContract content provider for folders, contexts, tasks, notes and
 * tags. The index builders map each row's sync id to its local _id through a BiMap, so either one
 * can be looked up from the other. For each kind, a getModified method turns rows that are dirty
 * and not deleted into ParcelableEntity objects through that kind's entity iterator, and a
 * getDeleted method returns the sync ids of deleted rows that have one. Folders and contexts are
 * filtered by an account column in the selection, tasks and notes by calendar_id, and tags only by
 * an account_id URI query parameter.
 */
package net.ixsaza.pi3contract.shared;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.ixsaza.pi3contract.provider.PIContract;

public class SyncUtils 
{
	/**
	 * Fixed column set requested by getModifiedTags for each dirty tag, starting with the local
	 * _id and the sync id.
	 */
	public static final String[] PROJECTION_TAG = new String[] 
    {
		"_id","_sync_id",
		"tag_title","tag_color",
		"tag_icon"
    };
	
	/**
	 * Column 0 must be the string key and column 1 the long value, and a later row with the same
	 * key replaces the earlier one. The cursor is closed here, and a null cursor gives an empty
	 * map. Example: rows ("a1",5) and ("b2",9) give {a1=5, b2=9}, after which getKeyByValue(9L)
	 * returns "b2".
	 */
	public static BiMap<String,Long> buildIndexAndCloseCursor(Cursor c)
	{
		BiMap<String,Long> index = new BiMap<String,Long>();
        
        if (c != null) 
        {
            if (c.moveToFirst()) 
            {
                do 
                {
                	index.put(c.getString(0), c.getLong(1));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        
        return index;
	}
	
	public static BiMap<String,Long> buildFolderIndex(ContentResolver cr, long accountId)
	{
		// _sync_id comes first in the projection so it becomes the key, with _id as the value.
		Cursor c = cr.query(
                PIContract.PIFolders.CONTENT_URI, new String[]{ "_sync_id", "_id" },
                "folder_account_id=" + accountId, null, null);
		
		return buildIndexAndCloseCursor(c);
	}
	
	public static BiMap<String,Long> buildContextIndex(ContentResolver cr, long accountId)
	{
		Cursor c = cr.query(PIContract.PIContexts.CONTENT_URI, new String[]{ "_sync_id", "_id" },
                "context_account_id=" + accountId, null, null);
		
		return buildIndexAndCloseCursor(c);
	}
	
	public static BiMap<String,Long> buildTagIndex(ContentResolver cr, long accountId)
    {		
        // Unlike folders and contexts, the account goes into the URI as account_id and no
        // selection is given, so any filtering by account is left to the provider.
        Cursor c = cr.query(
                PIContract.PITags.CONTENT_URI.buildUpon()
                    .appendQueryParameter("caller_is_syncadapter", "true")
                    .appendQueryParameter("account_id", accountId + "").build(),
            new String[]{ "_sync_id", "_id" },
            null,
            null,
            null);
        
        return buildIndexAndCloseCursor(c);
    }
	
	
	public static ArrayList<ParcelableEntity> getModifiedFolders(ContentResolver cr, String[] projection,long accountId)
    {
		 final ArrayList<ParcelableEntity> models = new ArrayList<ParcelableEntity>();
		 
		 // This query marks the caller as a sync adapter and keeps only dirty, undeleted rows of
		 // this account.
		 Cursor c = cr.query(PIContract.PIFolders.CONTENT_URI.buildUpon()
		            .appendQueryParameter("caller_is_syncadapter", "true")
		            .build(), projection,
		            "dirty = 1 AND deleted = 0 AND folder_account_id=" + accountId, null, null);
		    
		    if(c != null)
		    {		        	
		    	// The cursor is handed to the iterator and never closed directly in this method;
		    	// i.close() runs once all entities have been read.
		    	ParcelableEntityIterator i = PIContract.PIFolderEntity.newEntityIterator(c);
		    	while(i.hasNext()) 
                 {
                	 ParcelableEntity entity = i.next();
                	 models.add(entity);                	
                 }
                 i.close();
		    }
		    
		    return models;
    }
	
	public static ArrayList<String> getDeletedFolders(ContentResolver cr,long accountId)
	{
		final ArrayList<String> models = new ArrayList<String>();
		
		// Only deleted rows that already have a _sync_id are returned, as a list of those ids in
		// cursor order; the list is empty when no rows match or the cursor is null.
		Cursor c = cr.query(PIContract.PIFolders.CONTENT_URI.buildUpon()
		            .appendQueryParameter("caller_is_syncadapter", "true")
		            .build(), new String[]{ "_sync_id" },
			     "deleted = 1 AND _sync_id IS NOT NULL AND folder_account_id=" + accountId, null, null);
		    
		    if(c != null)
		    {
		        if(c.moveToFirst())
		        {
		        	do
		        	{
		        		models.add(c.getString(0));
		        	}
		        	while(c.moveToNext());
		        }
		        
		        c.close();
		    }
		    
		    return models;
	}
	
	 public static ArrayList<ParcelableEntity> getModifiedContexts(ContentResolver cr, String[] projection,long accountId)
	    {
		 final ArrayList<ParcelableEntity> models = new ArrayList<ParcelableEntity>();
		
		// Same dirty, undeleted filter as for folders, keyed on the context account column
		// instead.
		Cursor c = cr.query(PIContract.PIContexts.CONTENT_URI.buildUpon()
		            .appendQueryParameter("caller_is_syncadapter", "true")
		            .build(), projection,
		            "dirty = 1 AND deleted = 0 AND context_account_id=" + accountId, null, null);
		    
		    if(c != null)
		    {		        	
		    	 ParcelableEntityIterator i = PIContract.PIContextEntity.newEntityIterator(c);
                 while (i.hasNext()) 
                 {
                 	 ParcelableEntity entity = i.next();
                	 models.add(entity);                	
                 }
                 i.close();
		    }
		    
		    return models;
	    }
		
	    public static ArrayList<String> getDeletedContexts(ContentResolver cr, long accountId)
	    {
	    	final ArrayList<String> models = new ArrayList<String>();
	    
	    	Cursor c = cr.query(PIContract.PIContexts.CONTENT_URI.buildUpon()
		            .appendQueryParameter("caller_is_syncadapter", "true")
		            .build(), new String[]{ "_sync_id" },
				     "deleted = 1 AND _sync_id IS NOT NULL AND context_account_id=" + accountId, null, null);
			    
			    if(c != null)
			    {
			        if(c.moveToFirst())
			        {
			        	do
			        	{
			        		models.add(c.getString(0));
			        	}
			        	while(c.moveToNext());
			        }
			        
			        c.close();
			    }
			    
			    return models;
	    	}    
	
	    public static ArrayList<ParcelableEntity> getModifiedTasks(ContentResolver cr, String[] projection,long calendarId)
		    {
			 final ArrayList<ParcelableEntity> models = new ArrayList<ParcelableEntity>();
			
			 // Tasks are selected by calendar rather than by account.
			 Cursor c = cr.query(PIContract.PITasks.CONTENT_URI.buildUpon()
		            .appendQueryParameter("caller_is_syncadapter", "true")
		            .build(), projection,
		            "dirty = 1 AND deleted = 0 AND calendar_id=" + calendarId, null, null);
		    
		    if(c != null)
		    {		        	
		    	  ParcelableEntityIterator i = PIContract.PITaskEntity.newEntityIterator(c, null);
                  while (i.hasNext()) 
                  {
                 	 ParcelableEntity entity = i.next();
                	 models.add(entity);                	
                  }
                  i.close();
		    }
		    
		    // If "parentId" is in the projection, sort so that
	        // top level tasks are listed first
	        boolean hasParent = false;
	        // Looks for an exact, case-sensitive "parentId" entry; if there is none, no sorting
	        // happens and tasks keep cursor order.
	        for (String field : projection) 
	        {
	            if (field.equals("parentId")) 
	            {
	                hasParent = true;
	                break;
	            }
	        }
	        
	        if (hasParent) 
	        {
	            // Collections.sort is stable, so this only moves entities with parentId 0 ahead of
	            // those with a nonzero one, and each group keeps its cursor order. Example:
	            // parentIds A=5, B=0, C=7, D=0 give the order B, D, A, C.
	            Collections.sort(models, new Comparator<ParcelableEntity>() 
	            {
	                public int compare(ParcelableEntity lhs, ParcelableEntity rhs) 
	                {
	                	// getAsLong is unboxed into a long here, so every entity needs a parentId
	                	// value.
	                	long lhsParentId =lhs.getEntityValues().getAsLong("parentId");
	                	long rhsParentId =rhs.getEntityValues().getAsLong("parentId");
	                	
	                    if ((lhsParentId == 0 && rhsParentId == 0) || (lhsParentId != 0 && rhsParentId != 0)) 
	                    {
	                        // Both are top level, or both have parents
	                        return 0;
	                    } 
	                    else 
	                    {
	                        // one of them has a parent, place the child after the top level one
	                        return lhsParentId == 0 ? -1 : 1;
	                    }
	                }
	            });
	        }
		    return models;
		}

	    public static ArrayList<String> getDeletedTasks(ContentResolver cr, long calendarId)
		    {
		    	final ArrayList<String> models = new ArrayList<String>();
		    
		    	Cursor c = cr.query(PIContract.PITasks.CONTENT_URI.buildUpon()
			            .appendQueryParameter("caller_is_syncadapter", "true")
			            .build(), new String[]{ "_sync_id" },
					     "deleted = 1 AND _sync_id IS NOT NULL AND calendar_id=" + calendarId, null, null);
				    
				    if(c != null)
				    {
				        if(c.moveToFirst())
				        {
				        	do
				        	{
				        		models.add(c.getString(0));
				        	}
				        	while(c.moveToNext());
				        }
				        
				        c.close();
				    }
				    
				    return models;
		    	}    
	   
	    public static ArrayList<ParcelableEntity> getModifiedNotes(ContentResolver cr, String[] projection,long calendarId)
	    {
		 final ArrayList<ParcelableEntity> models = new ArrayList<ParcelableEntity>();
		
		 // Rows whose voiceNote is not 0 are left out, as are rows that are clean or deleted.
		 Cursor c = cr.query(PIContract.PINotes.CONTENT_URI.buildUpon()
	            .appendQueryParameter("caller_is_syncadapter", "true")
	            .build(), projection,
	            "dirty = 1 AND voiceNote = 0 AND deleted = 0 AND calendar_id=" + calendarId, null, null);
	    
	    if(c != null)
	    {		        	
	    	  ParcelableEntityIterator i = PIContract.PINoteEntity.newEntityIterator(c, null);
              while (i.hasNext()) 
              {
             	 ParcelableEntity entity = i.next();
            	 models.add(entity);                	
              }
              i.close();
	    }
	    
	    return models;
	}

    public static ArrayList<String> getDeletedNotes(ContentResolver cr, long calendarId)
	    {
	    	final ArrayList<String> models = new ArrayList<String>();
	    
	    	// Uses the same voiceNote = 0 filter as getModifiedNotes, so deleted voice notes are
	    	// not reported.
	    	Cursor c = cr.query(PIContract.PINotes.CONTENT_URI.buildUpon()
		            .appendQueryParameter("caller_is_syncadapter", "true")
		            .build(), new String[]{ "_sync_id" },
				     "voiceNote = 0 AND deleted = 1 AND _sync_id IS NOT NULL AND calendar_id=" + calendarId, null, null);
			    
			    if(c != null)
			    {
			        if(c.moveToFirst())
			        {
			        	do
			        	{
			        		models.add(c.getString(0));
			        	}
			        	while(c.moveToNext());
			        }
			        
			        c.close();
			    }
			    
			    return models;
	    	}    
	    
	    public static ArrayList<ParcelableEntity> getModifiedTags(ContentResolver cr,long accountId)
	    {
		 final ArrayList<ParcelableEntity> models = new ArrayList<ParcelableEntity>();
		
		// Tags use PROJECTION_TAG rather than a caller-supplied projection, and the selection has
		// no account clause; the account is passed only as the account_id query parameter.
		Cursor c = cr.query(
	            PIContract.PITags.CONTENT_URI.buildUpon()
	                .appendQueryParameter("caller_is_syncadapter", "true")
	                .appendQueryParameter("account_id", accountId + "").build(), PROJECTION_TAG,
	                "dirty = 1 AND deleted = 0", null, null);
		    
		    if(c != null)
		    {	        	
	        	ParcelableEntityIterator i = PIContract.PITagEntity.newEntityIterator(c);
                while (i.hasNext()) 
                {
                	ParcelableEntity entity = i.next();
                	models.add(entity);                	
                }
                
                i.close();
		    }
		    
		    return models;
	    }
		
	public static ArrayList<String> getDeletedTags(ContentResolver cr, long accountId)
	    {
	    	final ArrayList<String> models = new ArrayList<String>();
	    
	    	// Same URI parameters as getModifiedTags, so the account again limits the rows only
	    	// through the provider.
	    	Cursor c = cr.query(
		            PIContract.PITags.CONTENT_URI.buildUpon()
		                .appendQueryParameter("caller_is_syncadapter", "true")
		                .appendQueryParameter("account_id", accountId + "").build(), new String[]{ "_sync_id" },
				     "deleted = 1 AND _sync_id IS NOT NULL", null, null);
			    
			    if(c != null)
			    {
			        if(c.moveToFirst())
			        {
			        	do
			        	{
			        		models.add(c.getString(0));
			        	}
			        	while(c.moveToNext());
			        }
			        
			        c.close();
			    }
			    
			    return models;
	    	}    
	    	
	
	    /**
	     * Groups the second column under the first: each distinct model id maps to its tag ids in
	     * cursor order, with duplicates kept. Example: rows (1,10), (1,11), (2,10) give
	     * {1=[10,11], 2=[10]}. A null cursor or a query with no rows gives an empty map.
	     */
	    public static HashMap<Long,ArrayList<Long>> buildTagIndex(ContentResolver cr,Uri uri,String modelIdField,String tagIdField,String selection)
        {
	    	HashMap<Long,ArrayList<Long>> index = new HashMap<Long,ArrayList<Long>>();
            
            Cursor c = cr.query(uri,
                new String[]{ modelIdField, tagIdField },
                selection ,
                null,
                null);
            
            
            if (c != null) 
            {
                if (c.moveToFirst()) 
                {
                    do 
                    {
                    	long modelId = c.getLong(0);
                    	long tagId = c.getLong(1);
                    	
                    	// Creates the list on a model's first row so the add below always has a
                    	// target.
                    	if(!index.containsKey(modelId))
                    		index.put(modelId, new ArrayList<Long>());
                    	
                    	index.get(modelId).add(tagId);
                    }
                    while (c.moveToNext());
                }
                
                c.close();
            }
            
            return index;
        }
}
