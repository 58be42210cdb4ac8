/*
 * Attachment metadata without the bytes; Attachment extends it with the payload, so a query can
 * return either shape over the same fields.
 */
package com.lormebex.data.model;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * Row of the ATTACHMENT table without its payload.
 */
@Getter
@Setter
public class AttachmentWithoutPayload {

	private long attachmentId;

	private long thoughtId;

	private long collectionId;

	private String filename;

	private long size;

	private Timestamp attachedDate;

	private Timestamp modifiedDate;

	private String description;

	private String externalAttachmentId;
}
