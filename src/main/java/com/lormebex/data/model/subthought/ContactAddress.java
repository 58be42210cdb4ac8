/*
 * Holds a postal address as five nullable strings (street, zip, city, state, country) and gives it
 * value equality. equals and hashCode both read all five fields, so two instances with the same
 * values, where a null matches only a null, are equal and hash alike. Changing a field after the
 * object is put in a hash-based collection changes its hash.
 */
package com.lormebex.data.model.subthought;

import java.io.Serializable;

public class ContactAddress implements Serializable {
	private static final long serialVersionUID = -3889329544992478242L;
	private String street;
	private String zip;
	private String city;
	private String state;
	private String country;
	
	public String getStreet() {
		return street;
	}
	
	public void setStreet(String street) {
		this.street = street;
	}
	
	public String getZip() {
		return zip;
	}
	
	public void setZip(String zip) {
		this.zip = zip;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public String getCountry() {
		return country;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	@Override
	public int hashCode() {
		// Standard 31-multiplier fold over the fields, with null counting as 0; with all five
		// fields null the result is 31^5 = 28629151.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((street == null) ? 0 : street.hashCode());
		result = prime * result + ((zip == null) ? 0 : zip.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof rather than a class comparison, so a subclass instance with equal fields also
		// compares equal.
		if (!(obj instanceof ContactAddress))
			return false;
		ContactAddress other = (ContactAddress) obj;
		// Each field is compared null-safely: both null passes, one null fails, otherwise
		// String.equals decides.
		if (city == null) {
			if (other.city != null)
				return false;
		} else if (!city.equals(other.city))
			return false;
		if (country == null) {
			if (other.country != null)
				return false;
		} else if (!country.equals(other.country))
			return false;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		if (street == null) {
			if (other.street != null)
				return false;
		} else if (!street.equals(other.street))
			return false;
		if (zip == null) {
			if (other.zip != null)
				return false;
		} else if (!zip.equals(other.zip))
			return false;
		return true;
	}
}
