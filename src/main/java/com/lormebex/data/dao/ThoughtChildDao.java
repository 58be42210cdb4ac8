/*
 * iBATIS DAO contract for parent and child ties between thoughts, stored as ThoughtChild records.
 * Queries answer whether a thought has children or a parent, list and count child or parent
 * thoughts, and list the raw link records.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;

import java.util.List;

public interface ThoughtChildDao extends Dao {

	/**
	 * Returns a boxed Long, so an unboxing caller must be ready for null.
	 */
	Long saveThoughtChild(ThoughtChild thoughtChild);
	void deleteThoughtChildren(long childId);
	void updateThoughtChild(ThoughtChild thoughtChild);
	ThoughtChild getThoughtChild(long childId);
	boolean hasChildren(long thoughtId);
	boolean hasParent(long thoughtId);
	Thought getParentThought(long childId);
	List<Thought> listChildThoughts(long thoughtId);
	List<Thought> listParentThoughts(long thoughtId);
	int countChildThoughts(long thoughtId);
	int countParentThoughts(long thoughtId);
	List<ThoughtChild> listThoughtChildLinks(long thoughtId);
}
