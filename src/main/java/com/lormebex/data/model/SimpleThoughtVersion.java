/*
 * Listing row for one version: its id, the master thought it belongs to, title, type, date, change
 * kind and sync origin.
 */
package com.lormebex.data.model;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * Summary of a thought version, without content.
 */
@Getter
@Setter
public class SimpleThoughtVersion {

	private long thoughtVersionId;

	private long masterThoughtId;

	private String title;

	private int type;

	private Timestamp versionDate;

	private String versionChangeType;

	private boolean createdBySync;
}
