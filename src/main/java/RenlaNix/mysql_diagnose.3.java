package RenlaNix;

import AldaTix.SystemLogText;
import java.sql.ResultSet;

public class mysql_diagnose {
    static SystemLogText logger;
    String host;
    String password;
    String database;
    String user;

    mysql_connection connection;
    boolean connected = false;

    /**
     * Returns true when the column already exists or was just added. Returns false when there is
     * no connection, the table is missing and cannot be created, or any step throws. Each call
     * opens its own connection.
     */
    public boolean checkTableField(String tableName, String fieldName,
                                   String fieldDefinition) {
        boolean result = false;
        log("MySQL " + tableName + " table field checking:" + fieldName);
        if (connected) {
            try {
                mysql_connection db = new mysql_connection(host, database,
                        user, password);
                db.open();
                int tableFound = 0;
                ResultSet rs = db
                        .executeQuery("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '"
                                + escapeLiteral(database)
                                + "' and table_name = '"
                                + escapeLiteral(tableName)
                                + "'");
                if (db.countRows(rs) > 0) {
                    if (rs.getInt("Sayi") > 0) {
                        log("Table " + tableName
                                + " found when table field checking");
                        tableFound = 1;
                    } else {
                        log("Table not found:" + tableName + ", trying to create table");
                        // A table created here still gets the column added below in the same call.
                        if (createTable(tableName))
                            tableFound = 1;
                    }
                    // Field checking
                    if (tableFound != 0) {
                        rs = db.executeQuery("Show columns from " + tableName
                                + " where Field = '" + escapeLiteral(fieldName) + "'");
                        if (db.countRows(rs) > 0) {
                            log("Table:" + tableName + " Field:"
                                    + fieldName + " found");
                            result = true;
                        } else {
                            log("Table:" + tableName + " Field:"
                                    + fieldName + " not found, trying to create field");
                            db.executeUpdate("ALTER TABLE " + tableName
                                    + " ADD COLUMN " + fieldName + " "
                                    + fieldDefinition);
                            log("Table:" + tableName + " Field:"
                                    + fieldName + " created");
                            result = true;
                        }
                    } else {
                        log("Tablo alan denetlemesinde " + tableName + " tablosu bulundu");
                    }
                }
                rs.close();
                db.close();
            } catch (Exception e) {
                logError("mysql_diagnose.check_table_field: MySQL Connection Error:"
                        + e.getMessage());
                result = false;
            }
        } else {
            log("Not available database connection");
        }
        return result;
    }

    /**
     * Returns true only when a row with keyValue already existed, whether or not it was
     * overwritten. A newly inserted row gives false, so callers can tell insert from found.
     */
    public boolean updateCellValue(String tableName, String columnName,
                                   String value, String keyColumn, String keyValue, boolean update) {
        boolean result = false;
        log("MySQL " + tableName + " table field:" + columnName + " Value:"
                + value + " checking");
        if (connected) {
            try {
                mysql_connection db = new mysql_connection(host, database,
                        user, password);
                db.open();
                ResultSet rs = db.executeQuery("Select " + keyColumn + " from "
                        + tableName + " where " + keyColumn + "='" + escapeLiteral(keyValue)
                        + "'");
                if (db.countRows(rs) == 0) {
                    db.executeUpdate("Insert into " + tableName + " (" + keyColumn + ","
                            + columnName + ") values ('" + escapeLiteral(keyValue) + "','"
                            + escapeLiteral(value) + "') ");
                } else {
                    result = true;
                    // With update false an existing value is left untouched, so repeated calls
                    // keep whatever the row already holds.
                    if (update)
                        db.executeUpdate("Update " + tableName + " set "
                                + columnName + "='" + escapeLiteral(value) + "' where " + keyColumn + "='" + escapeLiteral(keyValue) + "'");
                }
                rs.close();
                db.close();
            } catch (Exception e) {
                logError("mysql_diagnose.check_cell_value: MySQL Connection Error:"
                        + e.getMessage());
                result = false;
            }
        } else {
            log("No database connection available");
        }
        return result;
    }

    /**
     * SHOW INDEXES lists one row per indexed column, so a column that is part of any multi-column
     * index also counts as indexed, and no new index is added.
     */
    public boolean addIndexToField(String tableName, String fieldName) {
        boolean result = false;
        log("MySQL " + tableName + " table field index checking:"
                + fieldName);
        if (connected) {
            try {
                mysql_connection db = new mysql_connection(host, database,
                        user, password);
                db.open();
                ResultSet rs = db.executeQuery("Show indexes from " + tableName + " where Column_name = '" +
                        escapeLiteral(fieldName) + "'");
                if (db.countRows(rs) > 0) {
                    log("Table:" + tableName + " Field:" + fieldName
                            + " index found");
                    result = true;
                } else {
                    log("Table:" + tableName + " Field:" + fieldName
                            + " not found, trying to create field");
                    db.executeUpdate("ALTER TABLE " + tableName + " ADD INDEX (" + fieldName + ")");
                    log("Table:" + tableName + " Field:"
                            + fieldName + " index added");
                    result = true;
                }
                rs.close();
                db.close();
            } catch (Exception e) {
                logError("mysql_diagnose.add_index_to_table_field: MySQL Connection Error:"
                        + e.getMessage());
                result = false;
            }
        } else {
            log("Not available database connection");
        }
        return result;
    }

    /**
     * Makes text fit inside a single-quoted SQL literal. Backslashes are doubled before quotes, so
     * the quote escapes are not doubled again; a'b\c becomes a''b\\c. A null comes back as null,
     * and string concatenation then writes the word null between the quotes.
     */
    private static String escapeLiteral(String text) {
        if (text == null)
            return null;
        return text.replace("\\", "\\\\").replace("'", "''");
    }

}
