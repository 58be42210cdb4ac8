package com.lormebex.data.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Key and value of a setting without collection scope (ST_COMMON_SETTING).
 */
@Getter
@Setter
@NoArgsConstructor
public class CommonSetting {

	private String key;

	private String value;

	public CommonSetting(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
