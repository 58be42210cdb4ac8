/*
 * Keeps string settings as CommonSetting key/value rows reached through statements in the
 * CommonStSetting namespace. Reads return only the value, and saving picks update or insert
 * depending on whether the key is already stored. The default-returning getter builds on the plain
 * getter and inherits its exception conversion.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.CommonSettingDao;
import com.lormebex.data.model.CommonSetting;

public class CommonSettingDaoImpl extends SqlMapDaoTemplate implements CommonSettingDao {

    public CommonSettingDaoImpl(DaoManager manager) {
        super(manager);
    }

    @Override
    public String getCommonSetting(String key) {
        try {
            CommonSetting result = (CommonSetting) queryForObject("CommonStSetting.selectSettingByKey", key);
            // A missing key and a stored null value both come back as null.
            return result == null ? null : result.getValue();
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void saveCommonSetting(String key, String value) {
        try {
            CommonSetting param = new CommonSetting(key, value);
            
            // This lookup decides the write; for example, saving ("a","1") on an empty table
            // inserts, and then saving ("a","2") updates that row.
            CommonSetting result = (CommonSetting) queryForObject("CommonStSetting.selectSettingByKey", key);
            if (result != null) {
                update("CommonStSetting.updateSetting", param);
            }
            else {
                insert("CommonStSetting.insertSetting", param);
            }
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteCommonSetting(String key) {
        try {
            delete("CommonStSetting.deleteSettingByKey", key);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public String getCommonSettingOrDefault(String key, String defaultValue) {
        // No try block is needed because getCommonSetting already converts a DaoException, and
        // since null covers both an absent key and a null value, both yield defaultValue.
        String result = getCommonSetting(key);
        return result == null ? defaultValue : result;
    }
}
