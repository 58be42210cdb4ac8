/*
 * iBATIS DAO contract for ChangeSuccess records, resolved through DaoService.getDao2. Records can
 * be fetched by a String remote change id or by an internal long id, and can be listed, counted,
 * saved, updated and deleted.
 */
package com.lormebex.data.dao;

import com.ibatis.dao.client.Dao;
import com.lormebex.data.model.sync.ChangeSuccess;

import java.util.List;

public interface ChangeSuccessDao extends Dao {

	/**
	 * Looks up by the String remote key, while the other getter and deleteChangeSuccess use the
	 * internal long id.
	 */
	ChangeSuccess getChangeSuccessByKey(String remoteChangeId);
	ChangeSuccess getChangeSuccess(long internalChangeSuccessId);
	List<ChangeSuccess> listChangeSuccesses();
	void deleteChangeSuccess(long internalChangeSuccessId);
	long saveChangeSuccess(ChangeSuccess changeSuccess);
	void updateChangeSuccess(ChangeSuccess changeSuccess);
	long countChangeSuccesses();
}
