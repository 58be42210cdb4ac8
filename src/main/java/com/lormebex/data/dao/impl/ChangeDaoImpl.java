/*
 * Persists sync Change records through statements in the Change namespace and reads them back
 * filtered by collection, device, thought or change type. Filters on two values pack both into a
 * fresh ChangeInfoBean, because an iBATIS statement takes a single parameter object. Only the two
 * fields that the filter needs are set on that bean. Every call runs one statement and rethrows a
 * DaoException as a ThoughtDataException. The bulk deletes mirror the filters: all changes, all
 * changes of a collection, or those of a collection for one device.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.ChangeDao;
import com.lormebex.data.model.sync.Change;
import com.lormebex.data.model.sync.ChangeInfoBean;
import com.lormebex.data.model.sync.SyncChangeType;

import java.util.List;

public class ChangeDaoImpl extends SqlMapDaoTemplate implements ChangeDao {

    public ChangeDaoImpl(DaoManager manager) {
        super(manager);
    }

    @Override
    public List<Change> listPendingChanges(long collectionId) {
        try {
            // No status filter is applied here: every row that selectAllChangesOfCollection
            // returns for the collection is returned.
            return queryForList("Change.selectAllChangesOfCollection", collectionId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public List<Change> listChangesForEntity(long collectionId, String deviceId) {
        try {
            // Collection id and device id travel together in this bean because the statement
            // receives a single parameter.
            ChangeInfoBean info = new ChangeInfoBean();
            info.setCollectionId(collectionId);
            info.setDeviceId(deviceId);
            
            return queryForList("Change.selectAllChangesOfCollectionAndDevice", info);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public List<Change> listAllChanges() {
        try {
            // Takes no parameter and returns changes across all collections.
            return queryForList("Change.selectAllChanges");
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public Change getChange(long id) {
        try {
            // Gives null when no change has this id.
            return (Change) queryForObject("Change.selectChangeById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public List<Change> listChangesOfType(SyncChangeType type, long collectionId) {
        try {
            ChangeInfoBean info = new ChangeInfoBean();
            info.setCollectionId(collectionId);
            // The type is passed as its getValue result, so the statement compares against that
            // value and not the enum; a null type throws before any query runs.
            info.setChangeTypeValue(type.getValue());
            
            return queryForList("Change.selectChangeByType", info);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public List<Change> listChangesAfter(long thoughtId) {
        try {
            // Only the thought id is passed; no position or time bound is applied in this method.
            return queryForList("Change.selectChangeByThoughtId", thoughtId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public List<Change> listChangesOfTypeFrom(SyncChangeType type, long thoughtId) {
        try {
            ChangeInfoBean info = new ChangeInfoBean();
            info.setThoughtId(thoughtId);
            // Uses the same packing as listChangesOfType, with the thought id in place of the
            // collection id.
            info.setChangeTypeValue(type.getValue());
            
            return queryForList("Change.selectChangeByTypeAndThoughtId", info);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteChange(long id) {
        try {
            delete("Change.deleteChangeById", id);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteAllChanges() {
        try {
            delete("Change.deleteAll");
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteChangesBefore(long collectionId) {
        try {
            // Only the collection id is passed to deleteAllOfCollection; no cutoff beyond it is
            // applied here.
            delete("Change.deleteAllOfCollection", collectionId);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void deleteChangesForEntity(long collectionId, String deviceId) {
        try {
            ChangeInfoBean info = new ChangeInfoBean();
            info.setCollectionId(collectionId);
            info.setDeviceId(deviceId);
            
            // Builds the same collection and device parameter as listChangesForEntity, then
            // deletes instead of selecting.
            delete("Change.deleteAllOfCollectionAndDevice", info);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public long saveChange(Change change) {
        try {
            // The key is unboxed into the long return, so a null key throws a NullPointerException
            // instead of returning null.
            return (Long) insert("Change.insertChange", change);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public void updateChange(Change change) {
        try {
            update("Change.updateChange", change);
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }

    @Override
    public long countChanges() {
        try {
            // Takes no parameter, and its Long result is unboxed under the same null rule as
            // saveChange.
            return (Long) queryForObject("Change.countChanges");
        } catch (DaoException e) {
            throw new ThoughtDataException(e);
        }
    }
}
