/*
 * Holds the prefixes that the DAO classes put in front of iBATIS statement ids. Each prefix ends
 * in a dot, so "FtDevice." plus "insertDevice" names the statement "FtDevice.insertDevice". The
 * DAOs implement this interface to use the names unqualified, and interface fields are implicitly
 * public static final.
 */
package com.lormebex.data.dao.impl;

public interface NameSpaceConstants {
	static final String thoughtNamespace = "Thought.";
	static final String thoughtLinkNamespace = "ThoughtLink.";
	static final String thoughtChildNamespace = "ThoughtChild.";
	static final String tagNamespace = "Tag.";
	static final String tagReferenceNamespace = "TagReference.";
	static final String stSettingNamespace = "StSetting.";
	static final String commonStSettingNamespace = "CommonStSetting.";
	static final String attachmentNamespace = "Attachment.";
	static final String attachmentPartNamespace = "AttachmentPart.";
	static final String thoughtVersionNamespace = "ThoughtVersion.";
	static final String changeNamespace = "Change.";
	static final String ftDeviceNamespace = "FtDevice.";
	static final String ftDeviceReferenceNamespace = "FtDeviceReference.";
	static final String changeSuccessNamespace = "ChangeSuccess.";
	static final String thoughtCollectionNamespace = "ThoughtCollection.";
}
