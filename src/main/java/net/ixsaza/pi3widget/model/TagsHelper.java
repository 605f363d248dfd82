/*
 * Holds two maps keyed by Long: one maps to sets of Long ids, the other to TagInfo details. The
 * getters hand out the live maps, so callers that change them change this helper. copy builds an
 * independent deep copy: new sets for each entry and TagInfo.copy for each detail. Changes made to
 * the copy do not reach the original.
 */
package net.ixsaza.pi3widget.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class TagsHelper {
    HashMap<Long, HashSet<Long>> mTags = new HashMap<Long, HashSet<Long>>();
    HashMap<Long, ItemTagDetail.TagInfo> mTagsDetails = new HashMap<Long, ItemTagDetail.TagInfo>();
    
    public HashMap<Long, HashSet<Long>> getTags() {
        return mTags;
    }
    
    public HashMap<Long, ItemTagDetail.TagInfo> getTagsDetails() {
        return mTagsDetails;
    }
    
    public TagsHelper copy() {
        TagsHelper th = new TagsHelper();
        th.mTags = copyTags();
        th.mTagsDetails = copyTagsDetails();
        return th;
    }
    
    private HashMap<Long, HashSet<Long>> copyTags() {
        HashMap<Long, HashSet<Long>> tags = new HashMap<Long, HashSet<Long>>();
        Iterator<Map.Entry<Long, HashSet<Long>>> it = mTags.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, HashSet<Long>> e = it.next();
            // Each set is rebuilt, so adding or removing ids in the copy leaves the original set
            // unchanged.
            tags.put(e.getKey(), new HashSet<Long>(e.getValue()));
        }
        return tags;
    }
    
    private HashMap<Long, ItemTagDetail.TagInfo> copyTagsDetails() {
        HashMap<Long, ItemTagDetail.TagInfo> tagsDetails = new HashMap<Long, ItemTagDetail.TagInfo>();
        Iterator<Map.Entry<Long, ItemTagDetail.TagInfo>> it = mTagsDetails.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, ItemTagDetail.TagInfo> e = it.next();
            // Each detail is copied through TagInfo.copy instead of sharing the same object. A
            // null value here would throw.
            tagsDetails.put(e.getKey(), e.getValue().copy());
        }
        return tagsDetails;
    }
}
