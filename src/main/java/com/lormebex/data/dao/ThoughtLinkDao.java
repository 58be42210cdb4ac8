/*
 * iBATIS DAO contract for links between thoughts. Links are made and removed by a thought id and a
 * linked thought id, and their id is found by start and end thought id. Linked and backlinked
 * thoughts are listed separately.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtLink;

import java.util.List;

public interface ThoughtLinkDao extends Dao {

	public void linkThoughts(long thoughtId, long linkedThoughtId);
	/**
	 * Returns a boxed Long, so an unboxing caller must be ready for null.
	 */
	public Long getThoughtLinkId(long startThoughtId, long endThoughtId);
	public void unlinkThoughts(long thoughtId, long linkedThoughtId);
	/**
	 * Takes a single thought id, unlike unlinkThoughts, which removes one link between two
	 * thoughts.
	 */
	public void deleteThoughtLinks(long thoughtId);
	public List<Thought> listLinkedThoughts(long thoughtId);
	public List<ThoughtLink> listThoughtLinks(long thoughtId);
	public List<Thought> listBacklinkedThoughts(long thoughtId);
}
