package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Id and payload of an attachment.
 */
@Getter
@Setter
public class AttachmentPayload {

	private long attachmentId;

	private byte[] payload;
}
