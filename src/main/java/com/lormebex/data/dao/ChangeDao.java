package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.sync.Change;
import com.lormebex.data.model.sync.SyncChangeType;

import java.util.List;

/**
 * Changes are looked up by internal id, device id, entity, type or sync counter or time.
 */
public interface ChangeDao extends Dao {

	Change getChange(long internalChangeId);
	List<Change> listPendingChanges(long ftDeviceId);
	/**
	 * Change type is passed as a String here but as SyncChangeType in listChangesOfType and
	 * listChangesOfTypeFrom.
	 */
	List<Change> listChangesForEntity(long entityId, String changeType);
	List<Change> listAllChanges();
	List<Change> listChangesOfType(SyncChangeType changeType, long syncCounter);
	List<Change> listChangesAfter(long syncTime);
	List<Change> listChangesOfTypeFrom(SyncChangeType changeType, long delta);
	void deleteChange(long internalChangeId);
	void deleteAllChanges();
	void deleteChangesBefore(long syncTime);
	/**
	 * Uses the same String change type as listChangesForEntity.
	 */
	void deleteChangesForEntity(long entityId, String changeType);
	long saveChange(Change change);
	void updateChange(Change change);
	long countChanges();
}
