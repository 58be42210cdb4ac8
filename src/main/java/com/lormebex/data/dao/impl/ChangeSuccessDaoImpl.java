/*
 * Reads and writes ChangeSuccess records through statements in the ChangeSuccess namespace, and
 * each method runs one statement and turns a DaoException into a ThoughtDataException. A record
 * can be fetched by a String key or by a numeric internal id, but deletion and the other id-based
 * calls take the numeric id only.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.ChangeSuccessDao;
import com.lormebex.data.model.sync.ChangeSuccess;

import java.util.List;

public class ChangeSuccessDaoImpl extends SqlMapDaoTemplate implements ChangeSuccessDao {

    public ChangeSuccessDaoImpl(DaoManager manager) {
        super(manager);
    }

    @Override
    public ChangeSuccess getChangeSuccessByKey(String id) {
        try {
            // The String goes to selectChangeSuccessById, while getChangeSuccess sends its long to
            // the internal-id statement, and both give null when nothing matches.
            return (ChangeSuccess) queryForObject("ChangeSuccess.selectChangeSuccessById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public ChangeSuccess getChangeSuccess(long internalId) {
        try {
            return (ChangeSuccess) queryForObject("ChangeSuccess.selectChangeSuccessByInternalId", internalId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ChangeSuccess> listChangeSuccesses() {
        try {
            // Returns every stored record, or an empty list when there are none.
            return queryForList("ChangeSuccess.selectAllChangeSuccesses");
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteChangeSuccess(long id) {
        try {
            delete("ChangeSuccess.deleteChangeSuccessById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public long saveChangeSuccess(ChangeSuccess success) {
        try {
            // The key is unboxed into long, so a statement reporting no key throws a
            // NullPointerException rather than returning.
            return (Long) insert("ChangeSuccess.insertChangeSuccess", success);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void updateChangeSuccess(ChangeSuccess success) {
        try {
            // The row count is dropped, so updating a record that does not exist raises nothing.
            update("ChangeSuccess.updateChangeSuccess", success);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public long countChangeSuccesses() {
        try {
            // The count is unboxed directly, so a null result would throw a NullPointerException
            // outside the catch.
            return (Long) queryForObject("ChangeSuccess.countChangeSuccess");
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }
}
