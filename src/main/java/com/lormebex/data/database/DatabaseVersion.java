package com.lormebex.data.database;

import com.lormebex.data.ThoughtDataException;

/**
 * Describes all methods required to work with certain version of the database.
 */
public interface DatabaseVersion {

    /**
     * Upgrades version of the database to one level higher.
     *
     * @throws ThoughtDataException if can't access the database
     */
    void upgrade() throws ThoughtDataException;

    /**
     * Downgrades version of the database to one level lower.
     *
     * @throws ThoughtDataException if can't access the database
     */
    void downgrade() throws ThoughtDataException;

    /**
     * Validates that database is of this version.
     *
     * @throws ThoughtDataException if can't access the database or database is not of this version
     */
    void validate() throws ThoughtDataException;

    /**
     * Resets the database to this version of the database, doesn't change the
     * version, just remove data from the database tables.
     *
     * @throws ThoughtDataException if can't access the database
     */
    void reset() throws ThoughtDataException;
}
