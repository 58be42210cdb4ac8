/*
 * Exercises DatabaseAccessorOld, which reads and writes thoughts and child links directly. The
 * test inserts a three-level chain of parent, child and grandchild. It checks counts and lookups
 * against baselines taken first, then updates the parent, relinks the grandchild and deletes rows.
 */
package com.lormebex.data.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class DatabaseAccessorOldTest {

	@Test
	void readsAndWritesThoughtsAndChildrenThroughTheOldAccessor() {
		long col = TestDatabase.newCollection("old accessor", false).getCollectionId();
		DatabaseAccessorOld old = DatabaseAccessorOld.getInstance();
		// These are baselines, since the shared database may already hold thoughts from other
		// tests.
		int all = old.countThoughts();
		int plain = old.countThoughtsByType(ThoughtType.THOUGHT);
		int trash = old.countThoughtsByState(ThoughtState.TRASH);
		int listed = old.selectAllThoughts().size();
		int plainListed = old.selectThoughtsByType(ThoughtType.THOUGHT).size();

		Thought parentThought = new Thought("parent", col);
		// An old modified date lets the check after the update show that the date was replaced.
		parentThought.setModifiedDate(Timestamp.valueOf("2020-01-01 00:00:00"));
		long parent = old.insertThought(parentThought);
		long child = old.insertThought(new Thought("child", col));
		long grandchild = old.insertThought(new Thought("grandchild", col));
		old.insertThoughtChild(link(child, parent));
		// Completes the chain parent → child → grandchild.
		old.insertThoughtChild(link(grandchild, child));

		assertEquals(all + 3, old.countThoughts());
		assertEquals(plain + 3, old.countThoughtsByType(ThoughtType.THOUGHT));
		assertEquals(listed + 3, old.selectAllThoughts().size());
		assertEquals(plainListed + 3, old.selectThoughtsByType(ThoughtType.THOUGHT).size());
		assertEquals(1, old.countThoughtChildrenByParentId(parent));
		assertEquals(0, old.countThoughtChildrenByParentId(grandchild));
		// Counts the whole subtree with 0 as the second argument: child and grandchild give 2.
		assertEquals(2, old.countDescendants(parent, 0));
		assertTrue(old.hasChildren(child));
		assertFalse(old.hasChildren(grandchild));
		// hasThoughtChild asks whether the thought is itself a child, that is, whether it has a
		// parent link.
		assertTrue(old.hasThoughtChild(child));
		assertFalse(old.hasThoughtChild(parent));
		assertEquals(parent, old.selectThoughtChildByChildId(child).getParentId());
		// These selects return untyped lists, so the test casts each element.
		assertEquals(child, ((ThoughtChild) old.selectChildrenByParentId(parent).get(0)).getChildId());
		assertEquals(child, ((Thought) old.selectChildThoughts(parent).get(0)).getId());
		assertEquals(child, old.selectParentByChildId(grandchild).getId());
		assertNull(old.selectParentByChildId(parent));

		// The update matches rows by id, so the object gets the id that insertThought returned.
		parentThought.setId(parent);
		parentThought.setState(ThoughtState.TRASH.getValue());
		old.updateThought(parentThought);
		Thought updated = old.selectThoughtById(parent);
		// The update sets a fresh modified date and raises the modify counter to 1.
		assertTrue(updated.getModifiedDate().after(Timestamp.valueOf("2020-01-01 00:00:00")));
		assertEquals(1, updated.getModifyCounter());
		assertEquals(trash + 1, old.countThoughtsByState(ThoughtState.TRASH));

		// The row is found by child id, so grandchild moves directly under parent, which then has
		// two children.
		old.updateThoughtChild(link(grandchild, parent));
		assertEquals(2, old.countThoughtChildrenByParentId(parent));
		// Removes the link by child id.
		old.deleteThoughtChildById(grandchild);
		assertEquals(1, old.countThoughtChildrenByParentId(parent));
		old.deleteThoughtById(child);
		assertNull(old.selectThoughtById(child));
		// Three thoughts were inserted and one was deleted, so the count is the baseline plus 2.
		assertEquals(all + 2, old.countThoughts());
	}

	private static ThoughtChild link(long childId, long parentId) {
		ThoughtChild link = new ThoughtChild();
		link.setChildId(childId);
		link.setParentId(parentId);
		return link;
	}
}
