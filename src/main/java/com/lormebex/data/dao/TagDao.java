/*
 * iBATIS DAO contract for tags and their ties to thoughts. Tags can be inserted or saved, searched
 * by text fragment within a collection, and attached to or detached from thoughts.
 * replaceTagsForThought takes a set of tag names rather than ids.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.Tag;
import com.lormebex.data.model.Thought;

import java.util.List;
import java.util.Set;

public interface TagDao extends Dao {

	void insertTag(Tag tag);
	/**
	 * Returns the id as a long, while insertTag returns nothing.
	 */
	long saveTag(Tag tag);
	void deleteTag(long id);
	List<Tag> listTagsForThought(long collectionId);
	Tag getTag(long id);
	List<Tag> searchTags(String fragment, long collectionId);
	long countTagUsage(long tagId);
	List<Thought> listThoughtsWithTag(long tagId);
	List<Tag> listChildTags(long thoughtId);
	void attachTag(long thoughtId, long tagId);
	long countTagsForThought(long thoughtId);
	long getTagCount(long thoughtId);
	/**
	 * Takes the tag id first and the thought id second, the reverse of attachTag, so swapped
	 * arguments still compile.
	 */
	void detachTag(long tagId, long thoughtId);
	void replaceTagsForThought(long thoughtId, Set<String> tagNames, long collectionId);
	List<Tag> listRecentTags(long collectionId);
	void pruneTags(long collectionId);
}
