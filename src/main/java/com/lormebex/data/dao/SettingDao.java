/*
 * Named String settings scoped by collection; each method takes the setting name first and the
 * collection id last.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;

public interface SettingDao extends Dao {

	String getSetting(String name, long collectionId);
	String getSettingWithDefault(String name, String defaultValue, long collectionId);
	void saveSetting(String name, String value, long collectionId);
	void deleteSetting(String name, long collectionId);
}
