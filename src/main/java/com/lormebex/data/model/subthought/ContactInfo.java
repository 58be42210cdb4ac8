/*
 * Holds one contact entry as a type string plus its value string, and gives it value equality over
 * both fields. Either field may be null, and nulls match only nulls.
 */
package com.lormebex.data.model.subthought;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 5440870942427222843L;
	private String contactType;
	private String contactInfo;
	
	public String getContactType() {
		return contactType;
	}
	
	public void setContactType(String contactType) {
		this.contactType = contactType;
	}
	
	public String getContactInfo() {
		return contactInfo;
	}
	
	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With both fields null this yields 31 * 31 = 961; contactInfo is folded in first, so
		// swapping the two strings gives a different hash.
		result = prime * result + ((contactInfo == null) ? 0 : contactInfo.hashCode());
		result = prime * result + ((contactType == null) ? 0 : contactType.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets a subclass instance with equal fields compare equal.
		if (!(obj instanceof ContactInfo))
			return false;
		ContactInfo other = (ContactInfo) obj;
		if (contactInfo == null) {
			if (other.contactInfo != null)
				return false;
		} else if (!contactInfo.equals(other.contactInfo))
			return false;
		if (contactType == null) {
			if (other.contactType != null)
				return false;
		} else if (!contactType.equals(other.contactType))
			return false;
		return true;
	}
}
