/*
 * Pairs a file name with its raw bytes, which EmailSender wraps in a resource and attaches under
 * that name.
 */
package com.tellario.platform.email;

public class EmailAttachment {

	private String attachmentName;
	private byte[] attachment;

	public EmailAttachment(String attachmentName, byte[] attachment) {
		this.attachmentName = attachmentName;
		this.attachment = attachment;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public byte[] getAttachment() {
		return attachment;
	}

}
