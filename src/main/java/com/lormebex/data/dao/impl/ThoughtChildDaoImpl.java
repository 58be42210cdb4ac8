/*
 * Keeps parent-child links between thoughts through the "ThoughtChild." statements and walks them
 * to answer tree questions, rethrowing iBATIS DaoException as ThoughtDataException. Most traversal
 * starts from listThoughtChildLinks, which lists the link rows under a parent. hasChildren tests
 * that list, countDescendants recurses over it, and listChildThoughts turns each child id into a
 * Thought through the ThoughtDao obtained from DaoService. listParentThoughts works upward from a
 * child's links, recursing while hasParent reports a further parent.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtChildDao;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of ThoughtChildDao.
 * 
 * Represents a parent-child association between two thoughts.
 */
public class ThoughtChildDaoImpl extends SqlMapDaoTemplate implements ThoughtChildDao, NameSpaceConstants {

	public ThoughtChildDaoImpl(DaoManager daoManager) {
		super(daoManager);
	}

	/** {@inheritDoc} */
	@Override
	public int countParentThoughts(long childId) {
		try {
			return (Integer) queryForObject(thoughtChildNamespace + "countThoughtParentsByChildId", childId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	/**
	 * Delete all thought links based on the child thought ID.
	 * 
	 * @param childId
	 *            child thought Id
	 */
	@Override
	public void deleteThoughtChildren(long childId) {
		try {
			delete(thoughtChildNamespace + "deleteThoughtChildById", childId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	/** {@inheritDoc} */
	@Override
	public ThoughtChild getThoughtChild(long id) {
		try {
			return (ThoughtChild) queryForObject(thoughtChildNamespace + "selectThoughtChildByChildId", id);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int countChildThoughts(long parentId) {
		return countDescendants(parentId, 0);
	}

	/**
	 * Recursively calculate the number of child thoughts.
	 * 
	 * @param parentId
	 *            ID of parent record.
	 * @param count
	 *            Current running count.
	 * @return Sum of all descendants of a thought.
	 */
	private int countDescendants(long parentId, int count) {

		// Example: a parent with children A and B, where A has three children and B none. The
		// first layer adds 2; recursion into A adds 3, giving 5; recursion into B adds 0. The
		// result is 5, because the running sum is passed through every call.
		int sum = count;

		// 1st layer of children
		List<ThoughtChild> childLinks = listThoughtChildLinks(parentId);
		sum = sum + childLinks.size();

		// 2nd layer of children recursively. call for each child.
		for (ThoughtChild tc : childLinks) {
			long childId = tc.getChildId();
			sum = countDescendants(childId, sum);
		}

		return sum;
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasParent(long childId) {
		boolean hasSomeParent = false;

		if (countParentThoughts(childId) > 0) {
			hasSomeParent = true;
		}

		return hasSomeParent;
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasChildren(long parentId) {
		boolean hasSomeChildren = false;
		List<ThoughtChild> childLinks = listThoughtChildLinks(parentId);

		// A null list counts as empty.
		if (childLinks != null && childLinks.size() > 0) {
			hasSomeChildren = true;
		}

		return hasSomeChildren;
	}

	/** {@inheritDoc} */
	@Override
	public Long saveThoughtChild(ThoughtChild child) {
		try {
			return (Long) insert(thoughtChildNamespace + "insertThoughtChild", child);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Thought> listChildThoughts(long parentId) {
		List<Thought> childThoughts = new ArrayList<Thought>();
		List<ThoughtChild> childLinks = listThoughtChildLinks(parentId);
		if (childLinks != null && childLinks.size() > 0) {
			// list all thoughts
			ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);

			// get each thought from child link
			for (ThoughtChild tc : childLinks) {
				// Links whose child thought no longer loads are skipped, so the list can be
				// shorter than the number of links.
				Thought childThought = thoughtDao.getThought(tc.getChildId());

				if (childThought != null) {
					childThoughts.add(childThought);
				}
			}
			return childThoughts;
		}
		return childThoughts;
	}

	/** {@inheritDoc} */
	@Override
	public List<Thought> listParentThoughts(long childId) {
		List<Thought> parentThoughts = new ArrayList<Thought>();
		List<ThoughtChild> parentLinks;
		try {
			// getThoughtChild reads this same child-id statement as one object; here it is read as
			// a list, one link per parent.
			parentLinks = queryForList(thoughtChildNamespace + "selectThoughtChildByChildId", childId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
		if (parentLinks != null && parentLinks.size() > 0) {
			// list all thoughts
			ThoughtDao thoughtDao = DaoService.getDao2(ThoughtDao.class);

			// get the parent thought of each link
			for (ThoughtChild tc : parentLinks) {
				Thought parentThought = thoughtDao.getThought(tc.getParentId());

				if (parentThought != null) {
					parentThoughts.add(parentThought);
					// go deeper
					if (hasParent(parentThought.getId())) {
						// Ancestors follow each parent depth-first, so a parent is listed before
						// its own ancestors. An ancestor reached through two parents appears once
						// per path, and each step up costs an extra hasParent count query.
						parentThoughts.addAll(listParentThoughts(parentThought.getId()));
					}
				}
			}
			return parentThoughts;
		}
		return parentThoughts;
	}

	/** {@inheritDoc} */
	@Override
	public Thought getParentThought(long childId) {
		try {
			return (Thought) queryForObject(thoughtNamespace + "selectThoughtParentByChildId", childId);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void updateThoughtChild(ThoughtChild child) {
		try {
			update(thoughtChildNamespace + "updateThoughtChild", child);
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<ThoughtChild> listThoughtChildLinks(long parentId) {
		try {
			return queryForList(thoughtChildNamespace + "selectThoughtChildByParentId", parentId);
		} catch (DaoException daoEx) {
			// This is the only method in the class that adds a message, and the message carries
			// the parent id.
			throw new ThoughtDataException(("Can't select all children by parent ID: " + parentId), daoEx);
		}
	}
}
