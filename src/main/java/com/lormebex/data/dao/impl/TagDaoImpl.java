/*
 * Manages a collection's tags and their links to thoughts through the "Tag." and "TagReference."
 * statements, plus one "Thought." query for the thoughts carrying a tag, and rethrows iBATIS
 * DaoException as ThoughtDataException. Most methods run a single statement. replaceTagsForThought
 * combines them in three steps: it detaches every current tag using listChildTags and detachTag,
 * turns names into tags with findOrCreateTags (which matches names case-insensitively against
 * mapTagsByName and saves unknown ones), then links each tag through attachTag. pruneTags deletes
 * each tag that the "selectUnusedTags" query returns for the collection.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.TagDao;
import com.lormebex.data.model.Tag;
import com.lormebex.data.model.TagInfoBean;
import com.lormebex.data.model.TagReference;
import com.lormebex.data.model.Thought;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagDaoImpl extends SqlMapDaoTemplate implements TagDao, NameSpaceConstants {

	public TagDaoImpl(DaoManager daoManager) {
		super(daoManager);
	}

	@Override
	public void deleteTag(long tagId) {
		try {
			delete(tagNamespace + "deleteTagById", tagId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public List<Tag> listTagsForThought(long collectionId) {
		try {
			return queryForList(tagNamespace + "selectAllTags", collectionId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public Tag getTag(long tagId) {
		try {
			return (Tag) queryForObject(tagNamespace + "selectTagById", tagId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public List<Tag> searchTags(String filter, long collectionId) {
		try {
			TagInfoBean searchBean = new TagInfoBean();
			searchBean.setCollectionId(collectionId);
			searchBean.setTagName(filter);
			return queryForList(tagNamespace + "selectTagByName", searchBean);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public long saveTag(Tag tag) {
		try {
			// The inserted key is cast to Long and unboxed, and findOrCreateTags passes it
			// straight to getTag as the new tag's id.
			return (Long) insert(tagNamespace + "insertTag", tag);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void insertTag(Tag tag) {
		try {
			update(tagNamespace + "updateTag", tag);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public long countTagUsage(long tagId) {
		try {
			return (Long) queryForObject(tagNamespace + "countTags", tagId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public List<Thought> listThoughtsWithTag(long tagId) {
		try {
			return queryForList(thoughtNamespace + "selectThoughtByTagId", tagId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void attachTag(long thoughtId, long tagId) {
		try {
			TagReference tagRef = new TagReference();
			tagRef.setTagId(tagId);
			tagRef.setThoughtId(thoughtId);

			insert(tagReferenceNamespace + "insertTagReference", tagRef);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public long countTagsForThought(long thoughtId) {
		try {
			return (Long) queryForObject(tagReferenceNamespace + "countTagReferences", thoughtId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public long getTagCount(long thoughtId) {
		try {
			long tagCount = 0;
			// The count comes from loading the full tag list, not from the count statement that
			// countTagsForThought uses.
			List<Tag> tags = listChildTags(thoughtId);
			if (tags != null) {
				tagCount = tags.size();
			}
			return tagCount;
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void detachTag(long tagId, long thoughtId) {
		// The check counts the thought's references to any tag, not just this one, so the delete
		// runs whenever the thought has at least one tag reference.
		long tagRefCount = countTagsForThought(thoughtId);
		if (tagRefCount > 0) {
			deleteTagReference(tagId, thoughtId);
		}
	}

	@Override
	public List<Tag> listChildTags(long thoughtId) {
		try {
			return queryForList(tagNamespace + "selectTagsByThoughtId", thoughtId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	/**
	 * Removal runs before the names are checked, so a null or empty set leaves the thought with no
	 * tags at all.
	 */
	@Override
	public void replaceTagsForThought(long thoughtId, Set<String> tagNames, long collectionId) {
		// first remove all tags
		removeAllTagsFromThought(thoughtId);

		// add new tags
		if (tagNames != null && tagNames.size() > 0) {
			// convert string names to real tags
			List<Tag> tags = findOrCreateTags(tagNames, collectionId);

			// attach tag to thought
			for (Tag tag : tags) {
				// findOrCreateTags returns at most one tag per lowercased name, so each distinct
				// tag is attached once.
				attachTag(thoughtId, tag.getTagId());
			}
		}
	}

	/**
	 * Removes all tags from a thought.
	 */
	private void removeAllTagsFromThought(long thoughtId) {
		List<Tag> currentTags = listChildTags(thoughtId);
		for (Tag tag : currentTags) {
			// Each detachTag call counts the thought's references again before deleting, which is
			// one extra query per current tag.
			detachTag(tag.getTagId(), thoughtId);
		}
	}

	@Override
	public List<Tag> listRecentTags(long collectionId) {
		try {
			return queryForList(tagNamespace + "selectUnusedTags", collectionId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void pruneTags(long collectionId) {
		List<Tag> unusedTags = listRecentTags(collectionId);
		for (Tag tag : unusedTags) {
			// Tags are deleted one statement at a time, in the order the query returns them.
			deleteTag(tag.getTagId());
		}
	}

	/**
	 * Convert list of tag names to tag objects. Automatically add non-existing tags.
	 */
	private List<Tag> findOrCreateTags(Set<String> tagNames, long collectionId) {
		List<Tag> tags = new ArrayList<Tag>();
		// Names are matched case-insensitively: the map keys and the lookups below are both
		// lowercased.
		Map<String, Tag> existingTagsMap = mapTagsByName(collectionId);
		Set<String> processedTagKeys = new HashSet<>();

		// check each tag in set of string tag names.
		for (String tagName : tagNames) {

			// Example: given "Work" and "work" and no stored tag, whichever the set yields first
			// is saved under its own spelling; the other finds its key in processedTagKeys and is
			// skipped. If "work" is already stored, it is added once and the second spelling is
			// skipped the same way.
			String tagKey = tagName.toLowerCase();

			// tag doesn't exist yet or was already processed
			if (existingTagsMap.get(tagKey) == null || processedTagKeys.contains(tagKey)) {
				// create the tag unless already processed
				if (!processedTagKeys.contains(tagKey)) {
					Tag newTag = new Tag();
					newTag.setTagName(tagName);
					newTag.setCollectionId(collectionId);
					long tagId = this.saveTag(newTag);

					// The new tag is read back by the id that saveTag returns, so the list holds
					// the row as stored.
					tags.add(getTag(tagId));

					// add as processed
					processedTagKeys.add(tagKey);
				}
			} else { // tag already exists
				tags.add(existingTagsMap.get(tagKey));
				// add as processed
				processedTagKeys.add(tagKey);
			}
		}

		return tags;

	}

	/**
	 * List all current tags as map. Provides fast mapping between two types: String (tag string) and Tag.
	 */
	private Map<String, Tag> mapTagsByName(long collectionId) {
		Map<String, Tag> existingTagsMap = new HashMap<String, Tag>();
		List<Tag> existingTags = listTagsForThought(collectionId);
		for (Tag tag : existingTags) {
			// Tags whose names differ only in case share one key, and the later one in the query
			// result replaces the earlier.
			existingTagsMap.put(tag.getTagName().toLowerCase(), tag);
		}
		return existingTagsMap;
	}

	/**
	 * Private method to delete tag reference.
	 */
	private void deleteTagReference(long tagId, long thoughtId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// The delete statement reads its parameters from this map by the keys "tagId" and
			// "thoughtId".
			params.put("tagId", tagId);
			params.put("thoughtId", thoughtId);
			delete(tagReferenceNamespace + "deleteTagReferenceById", params);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}
}
