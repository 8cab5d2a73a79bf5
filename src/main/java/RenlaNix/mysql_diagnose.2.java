package RenlaNix;

import AldaTix.SystemLogText;
import java.sql.ResultSet;

/**
 * Checks and alters table columns. Each method opens its own connection and does nothing unless
 * connected is true.
 */
public class mysql_diagnose {

  static SystemLogText systemLog;

  String host;
  String password;
  String database;
  String user;
  mysql_connection connection;
  boolean connected = false;

  /**
   * Returns true if the column already existed or was added. Returns false when not connected,
   * when the table is absent and check_table did not return true, or when any step throws.
   */
  public boolean ensureTableField(String tableName, String fieldName, String fieldDefinition) {
    boolean result = false;
    log("MySQL " + tableName + " table field checking:" + fieldName);
    if (connected) {
      try {
        mysql_connection connection = new mysql_connection(this.host, database, user, password);
        connection.connect();
        ResultSet rs;
        int clength = 0;
        boolean tableexist = false;
        // Table existence is read from information_schema, scoped to the schema named by database.
        rs = connection.query("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '" + database + "' and table_name = '" + tableName + "'");
        clength = connection.rowCount(rs);
        if (clength > 0) {
          // Sayi is read only after rowCount reports at least one row.
          if (rs.getInt("Sayi") > 0) {
            log("Table " + tableName + " found when table field checking");
            tableexist = true;
          }
          else {
            log("Table not found:" + tableName + ", trying to create table");
            if (this.check_table(tableName) == true) {
              tableexist = true;
            }
          }
          if (tableexist) {
            rs = connection.query("Show columns from " + tableName + " where Field = '" + fieldName + "'");
            clength = connection.rowCount(rs);
            if (clength > 0) {
              log("Table:" + tableName + " Field:" + fieldName + " found");
              result = true;
            }
            else {
              log("Table:" + tableName + " Field:" + fieldName + " not found, trying to create field");
              // fieldDefinition is appended verbatim, so it must be a complete column definition
              // such as "INT NOT NULL".
              connection.execute("ALTER TABLE " + tableName + " ADD " + fieldName + " " + fieldDefinition);
              log("Table:" + tableName + " Field:" + fieldName + " created");
              result = true;
            }
          }
          else {
            log("Tablo alan denetlemesinde " + tableName + " tablosu bulundu");
          }
        }
        rs.close();
        connection.close();
      }
      catch (Exception e) {
        logError("mysql_diagnose.check_table_field: MySQL Connection Error:" + e.getMessage());
        result = false;
      }
    }
    else {
      log("Not available database connection");
    }

    return result;
  }

  /**
   * Unlike ensureTableField, this never creates a missing table or column. It returns null when
   * either is missing, when not connected, or on error.
   */
  public String getTableFieldType(String tableName, String fieldName) {
    String result = null;
    log("MySQL " + tableName + " table field checking:" + fieldName);
    if (connected) {
      try {
        mysql_connection connection = new mysql_connection(host, database, user, password);
        connection.connect();
        ResultSet rs;
        int clength = 0;
        boolean tableexist = false;
        rs = connection.query("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '" + database + "' and table_name = '" + tableName + "'");
        clength = connection.rowCount(rs);
        if (clength > 0) {
          if (rs.getInt("Sayi") > 0) {
            log("Table " + tableName + " found when table field checking");
            tableexist = true;
          }
          if (tableexist) {
            rs = connection.query("Show columns from " + tableName + " where Field = '" + fieldName + "'");
            clength = connection.rowCount(rs);
            if (clength > 0) {
              log("Table:" + tableName + " Field:" + fieldName + " found");
              // The type text as SHOW COLUMNS reports it, e.g. "varchar(255)".
              result = rs.getString("Type");
            }
          }
          else {
            log("Tablo alan denetlemesinde " + tableName + " tablosu bulundu");
          }
        }
        rs.close();
        connection.close();
      }
      catch (Exception e) {
        logError("mysql_diagnose.check_table_field: MySQL Connection Error:" + e.getMessage());
      }
    }
    else {
      log("Not available database connection");
    }

    return result;
  }

  public boolean modifyTableField(String tableName, String fieldName, String newType) {
    boolean result = false;
    log("MySQL " + tableName + " table field " + fieldName + " type modifying");
    if (connected) {
      try {
        mysql_connection connection = new mysql_connection(this.host, database, user, password);
        connection.connect();
        // MODIFY replaces the whole column definition, so newType must carry every attribute to
        // keep, e.g. "VARCHAR(100) NOT NULL".
        connection.execute("ALTER TABLE " + tableName + " MODIFY " + fieldName + " " + newType);
        log("Table:" + tableName + " Field:" + fieldName + " type change to " + newType);
        result = true;
        connection.close();
      }
      catch (Exception e) {
        logError("mysql_diagnose.modify_table_field: MySQL Connection Error:" + e.getMessage());
        result = false;
      }
    }
    else {
      log("Not available database connection");
    }

    return result;
  }

}
