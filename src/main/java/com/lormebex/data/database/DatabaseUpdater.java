/*
 * Moves the database schema to version two by adding a modified_date TIMESTAMP column and a
 * description CLOB column to the ATTACHMENT table. It uses plain JDBC on the connection from the
 * H2Connector singleton. SQL failures are logged and rethrown as UpdateDatabaseException.
 */
package com.lormebex.data.database;

import com.lormebex.core.util.LogHelper;
import com.lormebex.data.UpdateDatabaseException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Update the database when new features must be added or database schema changed.
 */
public final class DatabaseUpdater {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DatabaseUpdater instance = new DatabaseUpdater();

    private DatabaseUpdater() {
    }

    public static DatabaseUpdater getInstance() {
        return instance;
    }

    public void upgradeToVersionTwo() throws UpdateDatabaseException {
        String addAttachmentDateSql = alterAttachmentAddModifiedDateSql();
        String addAttachmentDescriptionSql = alterAttachmentAddDescriptionSql();
        Connection conn;
        Statement st = null;
        try {
            conn = H2Connector.getInstance().getConnection();
            // With no connection, the method returns without changing anything and without an
            // error.
            if (conn != null) {
                st = conn.createStatement();
                // The statements run in order; if the first fails, the second is never executed.
                st.execute(addAttachmentDateSql);
                st.execute(addAttachmentDescriptionSql);
                // Closed again in finally; closing a closed JDBC Statement has no effect.
                st.close();
            }
        } catch (SQLException e) {
            LogHelper.error(e.getMessage(), e);
            throw new UpdateDatabaseException("SQLException: Can't update database to version two.", e);
        } finally {
            // Covers the failure path; an exception thrown here replaces any exception already
            // leaving the try block.
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                LogHelper.error(e.getMessage(), e);
                throw new UpdateDatabaseException("SQLException: Can't close statement.", e);
            }
        }
    }

    /**
     * Produces "ALTER TABLE ATTACHMENT ADD modified_date TIMESTAMP".
     */
    private String alterAttachmentAddModifiedDateSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ");
        builder.append("ATTACHMENT");
        builder.append(" ADD modified_date TIMESTAMP");
        return builder.toString();
    }

    private String alterAttachmentAddDescriptionSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ");
        builder.append("ATTACHMENT");
        builder.append(" ADD description CLOB");
        return builder.toString();
    }
}
