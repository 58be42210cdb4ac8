/*
 * Wraps one built Thought together with the relations the legacy loaders gather: child ids, linked
 * ids, tag names, attachments and a parent id. The constructor creates the collections empty, and
 * the add methods fill them. The getters hand out the live collections, so any caller can change
 * them in place.
 */
package com.lormebex.data.migration;

import com.lormebex.data.model.Attachment;
import com.lormebex.data.model.Thought;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to pass thought data that is used to prepare a thought tree for database storage.
 * 
 *
 */
public class MigrationThought {

	private final Thought thought;

	/**
	 * Starts as Thought.NO_PARENT_ID and changes only through setParentId.
	 */
	private long parentId;

	private final List<Long> childIds;

	private final List<Long> linkedIds;

	/**
	 * A set, so adding the same tag name twice keeps one entry, while the child and link lists
	 * keep duplicates.
	 */
	private final Set<String> tags;

	private final List<Attachment> attachments;

	public MigrationThought(Thought thought) {
		this.thought = thought;
		this.childIds = new ArrayList<Long>();
		this.linkedIds = new ArrayList<Long>();
		this.tags = new HashSet<String>();
		this.attachments = new ArrayList<Attachment>();
		this.parentId = Thought.NO_PARENT_ID;
	}

	public void addChild(Long childId) {
		this.childIds.add(childId);
	}

	public void addLink(Long linkedId) {
		this.linkedIds.add(linkedId);
	}

	public void addTag(String tagName) {
		this.tags.add(tagName);
	}

	public void addAttachment(Attachment attachment) {
		this.attachments.add(attachment);
	}

	public Thought getThought() {
		return thought;
	}

	public List<Long> getChildIds() {
		return childIds;
	}

	public Set<String> getTags() {
		return tags;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public List<Long> getLinkedIds() {
		return linkedIds;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * Empties the list in place, so a list obtained earlier from getAttachments becomes empty too.
	 */
	public void clearAttachments() {
		this.attachments.clear();
	}
}
