/*
 * Reads and writes thought versions through iBATIS mapped statements in the ThoughtVersion
 * namespace, using the insert, delete and query helpers inherited from SqlMapDaoTemplate. Each
 * method runs one statement, except saving, and turns any DaoException into ThoughtDataException
 * so callers see a single failure type. Saving writes a base version row first, puts the generated
 * id on the bean, then writes an extra row for event, project and task types.
 */
package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.ThoughtVersionDao;
import com.lormebex.data.model.SimpleThoughtVersion;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.ThoughtVersion;
import com.lormebex.data.model.VersionBeforeParamBean;

import java.sql.Timestamp;
import java.util.List;

public class ThoughtVersionDaoImpl extends SqlMapDaoTemplate implements ThoughtVersionDao {

    public ThoughtVersionDaoImpl(DaoManager daoManager) {
        super(daoManager);
    }

    @Override
    public Long saveThoughtVersion(ThoughtVersion thoughtVersion) {
        try {
            // The mapped insert returns the generated key, which is cast to Long.
            Long id = (Long) insert("ThoughtVersion.insertThoughtVersion", thoughtVersion);
            // The same bean goes to the type-specific insert below, so it must already carry the
            // new id.
            thoughtVersion.setThoughtVersionId(id);
            // Tweets, plain thoughts and contacts need only the base row; event, project and task
            // each add their own row.
            switch (ThoughtType.getThoughtType(thoughtVersion.getType())) {
                case EVENT:
                    insert("ThoughtVersion.insertThoughtEventVersion", thoughtVersion);
                    break;
                case PROJECT:
                    insert("ThoughtVersion.insertThoughtProjectVersion", thoughtVersion);
                    break;
                case TASK:
                    insert("ThoughtVersion.insertThoughtTaskVersion", thoughtVersion);
                    break;
                case TWEETS:
                case THOUGHT:
                case CONTACT:
                    break;
                default:
                    // This ThoughtDataException is not a DaoException, so it passes the catch
                    // below unchanged.
                    throw new ThoughtDataException("Can't insert thought version, unknown type: " + thoughtVersion.getType());
            }
            return id;
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SimpleThoughtVersion> listThoughtVersions(long thoughtMasterId) {
        try {
            // queryForList returns a raw List, hence the unchecked suppression; each row maps to a
            // SimpleThoughtVersion.
            return queryForList("ThoughtVersion.selectThoughtVersionsByMasterId",
                    thoughtMasterId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public ThoughtVersion getThoughtVersion(long thoughtVersionId) {
        try {
            // iBATIS queryForObject yields null when no row matches the id.
            return (ThoughtVersion) queryForObject("ThoughtVersion.selectThoughtVersionById", thoughtVersionId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public void deleteThoughtVersions(long thoughtVersionId) {
        try {
            // Removes only the version row whose id matches.
            delete("ThoughtVersion.deleteThoughtVersionById", thoughtVersionId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public void pruneThoughtVersions(long thoughtMasterId) {
        try {
            // Removes every version belonging to the given master.
            delete("ThoughtVersion.deleteAllThoughtVersionsOfMaster", thoughtMasterId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public int countAllThoughtVersions() {
        try {
            // The Integer result is unboxed to the int return value.
            return (Integer) queryForObject("ThoughtVersion.selectVersionCount");
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public int countThoughtVersions(long thoughtMasterId) {
        try {
            return (Integer) queryForObject("ThoughtVersion.selectVersionCountByMasterId", thoughtMasterId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public ThoughtVersion getThoughtVersionAt(long thoughtMasterId, long beforeDate) {
        try {
            // beforeDate is epoch milliseconds, for example 0 means 1970-01-01 00:00 UTC; both
            // values go in one bean because a mapped statement takes a single parameter object.
            return (ThoughtVersion) queryForObject("ThoughtVersion.selectThoughtVersionsByMasterIdBeforeDate",
                    new VersionBeforeParamBean(new Timestamp(beforeDate), thoughtMasterId));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

}
