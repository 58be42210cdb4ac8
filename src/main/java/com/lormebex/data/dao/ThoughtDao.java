/*
 * iBATIS DAO contract for thoughts, resolved through DaoService.getDao2. Thoughts are fetched by
 * long id or String uid, or listed and counted within a collection. Filters narrow them by
 * ThoughtType, ThoughtState, sort index range, or project category and state. Wherever a method
 * takes a collection id, it is the last parameter, so filter arguments come first.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.SimpleThought;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtIdentifier;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.subthought.ProjectCategory;
import com.lormebex.data.model.subthought.ProjectState;

import java.util.List;
import java.util.Map;

public interface ThoughtDao extends Dao {

	/**
	 * Returns a boxed Long, so an unboxing caller must be ready for null.
	 */
	Long saveThought(Thought thought);
	List<Thought> listThoughtsInCollection(long thoughtCollectionId);
	List<SimpleThought> listSimpleThoughts(long thoughtCollectionId);
	Thought getThought(long thoughtId);
	Thought getThoughtByUid(String uid);
	/**
	 * The boolean flag says whether to leave the update date unchanged.
	 */
	void updateThought(Thought thought, boolean leaveUpdateDateAsIs);
	void deleteThought(long id);
	void archiveThought(long id);
	/**
	 * Counts are returned as int here, while AttachmentDao and TagDao return long.
	 */
	int countThoughtsInCollection(long thoughtCollectionId);
	int countActiveThoughts(long thoughtCollectionId);
	int countArchivedThoughts(long thoughtCollectionId);
	int countDueThoughts(long thoughtCollectionId);
	int countThoughtsOfType(ThoughtType thoughtType, long thoughtCollectionId);
	int countThoughtsInState(ThoughtState thoughtState, long thoughtCollectionId);
	List<Thought> listThoughtsOfType(ThoughtType thoughtType, long thoughtCollectionId);
	List<Thought> listThoughtsInState(ThoughtState thoughtState, long thoughtCollectionId);
	void changeThoughtType(ThoughtType thoughtType, long thoughtId);
	/**
	 * Keyed by the String uid, not the long id, and returns a map from String to a list of
	 * Strings.
	 */
	Map<String, List<String>> getThoughtAttributes(String thoughtUid);
	/**
	 * Takes a single starting sort index, unlike listThoughtsInRange, which takes both bounds.
	 */
	List<Thought> listThoughtsBetween(long fromSortIndex, long parentId, long thoughtCollectionId);
	/**
	 * Takes the first and last sort index, then the parent id, then the collection id.
	 */
	List<Thought> listThoughtsInRange(long begin, long end, long parentId, long thoughtCollectionId);
	/**
	 * Takes an index and a collection id; the index comes first.
	 */
	Thought getThoughtInCollection(long index, long thoughtCollectionId);
	Thought getLatestThought(long thoughtCollectionId);
	Thought getFirstThought(long thoughtCollectionId);
	Thought getRandomThought(long thoughtCollectionId);
	/**
	 * The identifier queries from here on return ThoughtIdentifier rather than full Thought
	 * objects. Each filters by ProjectCategory, ProjectState, both, or neither.
	 */
	List<ThoughtIdentifier> listThoughtIdentifiersByCategory(ProjectCategory category, long thoughtCollectionId);
	List<ThoughtIdentifier> listOpenProjectIdentifiers(ProjectCategory category, long thoughtCollectionId);
	List<ThoughtIdentifier> listThoughtIdentifiersByState(ProjectState state, long thoughtCollectionId);
	List<ThoughtIdentifier> listArchivedProjectIdentifiers(ProjectState state, long thoughtCollectionId);
	List<ThoughtIdentifier> listProjectIdentifiers(long thoughtCollectionId);
	List<ThoughtIdentifier> listProjectIdentifiersSummary(long thoughtCollectionId);
	/**
	 * When both filters are given, the category comes before the state.
	 */
	List<ThoughtIdentifier> listThoughtIdentifiersByCategoryAndState(ProjectCategory category, ProjectState state, long thoughtCollectionId);
	List<ThoughtIdentifier> listProjectIdentifiersForCategory(ProjectCategory category, long thoughtCollectionId);
	List<ThoughtIdentifier> listProjectIdentifiersForCategoryAndState(ProjectCategory category, ProjectState state, long thoughtCollectionId);
}
