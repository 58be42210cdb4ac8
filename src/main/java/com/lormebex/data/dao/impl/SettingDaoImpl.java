/*
 * Reads and writes key-value settings scoped to a collection through the "StSetting." statements,
 * rethrowing iBATIS DaoException as ThoughtDataException. Every statement takes a Setting built
 * from key, value and collection id, with the value left null when only the key and collection
 * matter. saveSetting looks the key up first and then chooses update or insert, and
 * getSettingWithDefault puts a fallback over getSetting.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.SettingDao;
import com.lormebex.data.model.Setting;

public class SettingDaoImpl extends SqlMapDaoTemplate implements SettingDao, NameSpaceConstants {

	public SettingDaoImpl(DaoManager daoManager) {
		super(daoManager);

	}

	@Override
	public String getSetting(String key, long collectionId) {
		try {
			String result = null;
			// The probe's value is null because only the key and the collection id pick out the
			// row.
			Setting st = (Setting) queryForObject(stSettingNamespace + "selectSettingByKey", new Setting(key, null, collectionId));
			// getSetting returns null both when no row matches and when the stored value is itself
			// null.
			if (st != null) {
				result = st.getValue();
			}
			return result;
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void saveSetting(String key, String value, long collectionId) {
		try {
			Setting newSetting = new Setting(key, value, collectionId);

			// see if this key already exists
			Setting existingSetting = (Setting) queryForObject(stSettingNamespace + "selectSettingByKey", newSetting);
			// This is an upsert. If the key exists in this collection, its row is updated with the
			// new value; otherwise a row is inserted.
			if (existingSetting != null) {
				update(stSettingNamespace + "updateSetting", newSetting);
			} else { // or insert
				insert(stSettingNamespace + "insertSetting", newSetting);
			}
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public void deleteSetting(String key, long collectionId) {
		try {
			delete(stSettingNamespace + "deleteSettingByKey", new Setting(key, null, collectionId));
		} catch (DaoException daoEx) {
			throw new ThoughtDataException(daoEx);
		}
	}

	@Override
	public String getSettingWithDefault(String key, String defaultValue, long collectionId) {
		String result;
		result = getSetting(key, collectionId);

		// A stored null value is treated the same as a missing row, so the default comes back in
		// both cases.
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}
}
