package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Row of the ATTACHMENT table with its payload.
 */
@Getter
@Setter
public class Attachment extends AttachmentWithoutPayload {

	private byte[] payload;
}
