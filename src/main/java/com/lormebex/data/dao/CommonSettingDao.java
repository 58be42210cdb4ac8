/*
 * Named String settings keyed by name alone, with no collection id, unlike SettingDao.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;

public interface CommonSettingDao extends Dao {

	String getCommonSetting(String name);
	String getCommonSettingOrDefault(String name, String defaultValue);
	void saveCommonSetting(String name, String value);
	void deleteCommonSetting(String name);
}
