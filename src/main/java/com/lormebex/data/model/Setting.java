package com.lormebex.data.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Key and value of a setting of one collection (ST_SETTING).
 */
@Getter
@Setter
@NoArgsConstructor
public class Setting {

	private long settingId;

	private String key;

	private String value;

	private long collectionId;

	public Setting(String key, String value, long collectionId) {
		this.key = key;
		this.value = value;
		this.collectionId = collectionId;
	}
}
