package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One part of an attachment in transfer, grouped by the parent attachment id (ATTACHMENT_PART).
 */
@Getter
@Setter
public class AttachmentPart {

	private long attachmentPartId;

	private String parentAttachmentId;

	private long partNumber;

	private long partOf;

	private byte[] partData;
}
