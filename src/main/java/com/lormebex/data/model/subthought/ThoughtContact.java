/*
 * Models a contact as a Thought with extra fields: a contact title, names, birthday, photo,
 * organisation, and two lists of addresses and contact infos. Equality and hashing build on
 * Thought's own, then fold in every field added here, so the two methods stay consistent with each
 * other.
 */
package com.lormebex.data.model.subthought;

import com.lormebex.data.model.Thought;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * A thought holding contact information
 * 
 */
public class ThoughtContact extends Thought 
{
	/**
	 * Fixed so that serialized contacts stay readable across builds under Java serialization.
	 */
	private static final long serialVersionUID = -710589235499638948L;
	
	private String  contactTitle;

	private String lastName;

	private String firstName;

	private List contactAddresses;

	private List contactInfos;

	private Timestamp birthday;
	
	/**
	 * The setter stores the caller's array itself and the getter returns it, so later edits to
	 * that array change this contact's equals and hashCode.
	 */
	private byte[] photo;
	
	private String organisation;

	/**
	 * Only the title reaches the superclass; every contact field starts as null.
	 */
	public ThoughtContact(String aTitle) 
	{
		super(aTitle, 0);
	}

	/**
	 * Leaves every field null and relies on Thought's no-argument constructor.
	 */
	public ThoughtContact() 
	{
	}
	
	public String getContactTitle() 
	{
		return this.contactTitle;
	}

	public void setContactTitle(String aContactTitle) 
	{
		this.contactTitle = aContactTitle;
	}

	public String getLastName() 
	{
		return this.lastName;
	}

	public void setLastName(String aLastName) 
	{
		this.lastName = aLastName;
	}
	
	public String getFirstName()
	{
		return this.firstName;
	}

	public void setFirstName(String aFirstName) 
	{
		this.firstName = aFirstName;
	}

	public List getContactAddresses() 
	{
		return this.contactAddresses;
	}

	public void setContactAddresses(List aContactAddresses) 
	{
		this.contactAddresses = aContactAddresses;
	}

	public List getContactInfos() 
	{
		return this.contactInfos;
	}

	public void setContactInfos(List aContactInfos) 
	{
		this.contactInfos = aContactInfos;
	}

	public Timestamp getBirthday() 
	{
		return this.birthday;
	}

	public void setBirthday(Timestamp aBirthday) 
	{
		this.birthday = aBirthday;
	}

	public byte[] getPhoto() 
	{
		return this.photo;
	}

	public void setPhoto(byte[] aPhoto) 
	{
		this.photo = aPhoto;
	}

	public String getOrganisation() 
	{
		return this.organisation;
	}

	public void setOrganisation(String anOrganisation) 
	{
		this.organisation = anOrganisation;
	}
	
	/**
	 * Starts from Thought's hash, then for each of the eight fields multiplies by 31 and adds that
	 * field's hash, with null counting as 0. For example, with every field null and a super hash
	 * h, the result is h·31^8, wrapped to int. It must hash the same fields that equals compares.
	 */
	@Override
	public int hashCode() 
	{
		int prime = 31;
		int result = super.hashCode();
		
		result = prime * result + ((birthday == null) ? 0 : birthday.hashCode());
		result = prime * result
				+ ((contactAddresses == null) ? 0 : contactAddresses.hashCode());
		result = prime * result
				+ ((contactInfos == null) ? 0 : contactInfos.hashCode());
		result = prime * result
				+ ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result
				+ ((lastName == null) ? 0 : lastName.hashCode());
		result = prime * result
				+ ((organisation == null) ? 0 : organisation.hashCode());
		result = prime * result + Arrays.hashCode(photo);
		result = prime * result + ((contactTitle == null) ? 0 : contactTitle.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		// Thought's fields are checked first, so contacts differing only in inherited data are
		// unequal before any field here is read.
		if (!super.equals(obj))
			return false;
		// The cast below is only safe after this check, which also rejects plain Thoughts that
		// super.equals accepted.
		if (!(obj instanceof ThoughtContact))
			return false;
		ThoughtContact other = (ThoughtContact) obj;
		if (birthday == null) {
			if (other.birthday != null)
				return false;
		} else if (!birthday.equals(other.birthday))
			return false;
		if (contactAddresses == null) {
			if (other.contactAddresses != null)
				return false;
		} else if (!contactAddresses.equals(other.contactAddresses))
			return false;
		if (contactInfos == null) {
			if (other.contactInfos != null)
				return false;
		} else if (!contactInfos.equals(other.contactInfos))
			return false;
		if (firstName == null) {
			if (other.firstName != null)
				return false;
		} else if (!firstName.equals(other.firstName))
			return false;
		if (lastName == null) {
			if (other.lastName != null)
				return false;
		} else if (!lastName.equals(other.lastName))
			return false;
		if (organisation == null) {
			if (other.organisation != null)
				return false;
		} else if (!organisation.equals(other.organisation))
			return false;
		// Compares photos by content rather than by reference, and two null photos count as equal.
		if (!Arrays.equals(photo, other.photo))
			return false;
		if (contactTitle == null) {
			if (other.contactTitle != null)
				return false;
		} else if (!contactTitle.equals(other.contactTitle))
			return false;
		return true;
	}	
}
