package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Id and file name of an attachment.
 */
@Getter
@Setter
public class AttachmentName {

	private long attachmentId;

	private String filename;
}
