/*
 * Carries a collection id, a parent id and four int codes (thoughtState, thoughtType, category,
 * state) in a serializable bean with no logic; every field starts at 0.
 */
package com.lormebex.data.model;

import java.io.Serializable;

public class ThoughtInfoBean implements Serializable {

	private static final long serialVersionUID = 5905615201265577285L;
	
	private long collectionId;
	/**
	 * thoughtState and state are separate fields; setting one does not change the other.
	 */
	private int thoughtState;
	private int thoughtType;
	/**
	 * A new bean has parentId 0, not Thought.NO_PARENT_ID, which is -1.
	 */
	private long parentId;
	private int category;
	private int state;

	public long getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(long collectionId) {
		this.collectionId = collectionId;
	}

	public int getThoughtState() {
		return thoughtState;
	}

	public void setThoughtState(int thoughtState) {
		this.thoughtState = thoughtState;
	}

	public int getThoughtType() {
		return thoughtType;
	}

	public void setThoughtType(int thoughtType) {
		this.thoughtType = thoughtType;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
