/*
 * Checks and repairs a MySQL schema and runs maintenance tools against the database. The
 * constructor stores the credentials and opens one test connection, and the result sets connected,
 * which gates every table and cell method. Each of those methods opens a fresh mysql_connection
 * from the stored host, database, user and password, runs its statements and closes it, so no
 * connection is held between calls. checkTable is the per-table entry point: it calls
 * checkTableField for each expected column, which creates a missing MyISAM table and adds missing
 * columns, and uses getTableFieldType, modifyTableField and addIndexToField where a column needs
 * more. Backups, old-backup cleanup and table repair start the mysqldump and mysqlcheck tools as
 * external processes.
 */
package RenlaNix;

import AldaTix.SystemLogText;

import TimeLibrary.DateTime;

import WeltaTia.Generate;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

/**
 * Each instance serves one set of credentials: every public method reads host, database, user and
 * password, and none of them changes these fields after construction.
 */
public class mysql_diagnose {
    
    /**
     * Static, so constructing any instance replaces the logger seen by all instances; null turns
     * all logging off, because each log helper checks it before use.
     */
    static SystemLogText logger=null;
    /**
     * Set only by the constructor and reused for every per-call connection and for the mysqldump
     * and mysqlcheck command lines; database also serves as table_schema in the information_schema
     * lookups.
     */
    String host,password,database,user;
    mysql_connection c;
    /**
     * False until the constructor's test connection opens and closes without an exception. The
     * schema and cell methods return false or null without touching the database while it is
     * false, but backupDatabase, checkAndRepairTables, cleanOldBackups and the cloud_kiosk branch
     * of checkTable do not consult it.
     */
    boolean connected=false;
    
    /**
     * Goes to the logger's showLog; with no logger the message is dropped.
     */
    private void log(String message) {
        if (logger!=null) logger.showLog(message);        
    }
    
    /**
     * Receives failures and every stderr line of the external tools; with no logger the message is
     * dropped.
     */
    private void logError(String message) {
        if (logger!=null) {
            // MySQL's warning about passwords given on the command line is not reported
            if (!message.contains("Using a password on the command line interface")) {
                logger.logError(message);
            }
        }
    }
    
    /**
     * Goes to writeLog rather than showLog; checkTable uses it before widening a users column.
     */
    private void logDetail(String message) {
        if (logger!=null) logger.writeLog(message);                
    }
    
    /**
     * Writes the common first message of every branch of checkTable.
     */
    private void logTableCheck(String table) {
        log("MySQL table checking:"+table);
    }

    /**
     * The credentials are stored before they are tested, so a failed test still leaves them in
     * place for the methods that do not check connected. The test connection itself is not kept.
     */
    public mysql_diagnose(SystemLogText logger,String host, String database,String user,String password) {
        this.logger=logger;
        this.user=user;
        this.database=database;
        this.host=host;
        this.password=password;
        // A connection is opened and closed only to test the credentials. connected stays false if
        // either step throws.
        try {
            log("Connecting Database for diagnose");
            mysql_connection c=new mysql_connection(host,database,user,password);
            c.connect();
            c.close();
            connected=true;
        } catch(Exception e) {
            logError("mysql_diagnose.constructor: MySQL Connection Error:"+e.getMessage());            
        }        
    }
    
    /**
     * Creates table_name as an InnoDB table that holds only an auto-increment ID primary key, with
     * the latin5 character set. Because of IF NOT EXISTS, an existing table is left as it is,
     * whatever its columns or engine, and the method still returns true. It returns false when
     * connected is false or when connecting or the statement throws. Other columns are added
     * afterwards by checkTableField or ensureTableField.
     */
    public boolean checkInnodbTable(String table_name) {
        boolean sonuc=false;
        log("MySQL table checking:"+table_name);
        if (connected) {
            try (mysql_connection c = new mysql_connection(host,database,user,password)) {
                c.connect();
                // table_name goes into the statement text exactly as given, so it must be a plain
                // identifier that MySQL accepts.
                c.executeUpdate("CREATE TABLE IF NOT EXISTS "+table_name+" (ID int NOT NULL AUTO_INCREMENT, PRIMARY KEY(ID)) ENGINE=InnoDB DEFAULT CHARSET=latin5");
                c.close();
                log("MySQL(InnoDB) table created:"+table_name);
                sonuc=true;
            } catch(Exception e) {
                logError("mysql_diagnose.check_innodb_table: MySQL Connection Error:"+e.getMessage());            
                sonuc=false;
            }
        }
        return sonuc;
    }
        
    /**
     * Works like checkInnodbTable but with ENGINE=MyISAM. ensureTableField and checkTableField
     * call this variant when the information_schema count for a table is zero. A true result only
     * means the CREATE statement ran, so the result is also true when the table was already there.
     */
    public boolean checkMyisamTable(String table_name) {
        boolean sonuc=false;
        log("MySQL table checking:"+table_name);
        if (connected) {
            try (mysql_connection c = new mysql_connection(host,database,user,password)) {
                c.connect();
                c.executeUpdate("CREATE TABLE IF NOT EXISTS "+table_name+" (ID int NOT NULL AUTO_INCREMENT, PRIMARY KEY(ID)) ENGINE=MyISAM DEFAULT CHARSET=latin5");
                c.close();
                log("MySQL table created:"+table_name);
                sonuc=true;
            } catch(Exception e) {
                logError("mysql_diagnose.check_table: MySQL Connection Error:"+e.getMessage());            
                sonuc=false;
            }
        }
        return sonuc;
    }

  /**
   * Makes sure tableName has a column named fieldName, creating the table and then the column when
   * either is missing. It follows the same steps as checkTableField, but database, tableName and
   * fieldName go into the queries without escapeLiteral, and the column is added with ALTER TABLE
   * ... ADD rather than ADD COLUMN. It returns true when the column was found or the ALTER ran. It
   * returns false when not connected, when the table is still absent after the create attempt, or
   * on any exception.
   */
  public boolean ensureTableField(String tableName, String fieldName, String fieldDefinition) {
    boolean result = false;
    log("MySQL " + tableName + " table field checking:" + fieldName);
    if (connected) {
      try (mysql_connection connection = new mysql_connection(this.host, database, user, password)) {
        connection.connect();
        ResultSet rs;
        int clength = 0;
        boolean tableexist = false;
        // COUNT(*) returns exactly one row, so the table's presence is decided by the value of
        // Sayi, not by the row count: 0 means no table of that name in this schema, and 1 means it
        // exists.
        rs = connection.executeQuery("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '" + database + "' and table_name = '" + tableName + "'");
        clength = connection.countRows(rs);
        if (clength > 0) {
          // Sayi is read only after countRows reports at least one row.
          if (rs.getInt("Sayi") > 0) {
            log("Table " + tableName + " found when table field checking");
            tableexist = true;
          }
          else {
            log("Table not found:" + tableName + ", trying to create table");
            // The create is done through checkMyisamTable on a second connection while this one
            // stays open. Only its boolean result decides whether the column step runs.
            if (this.checkMyisamTable(tableName) == true) {
              tableexist = true;
            }
          }
          if (tableexist) {
            // SHOW COLUMNS filtered by Field returns a row only for a matching column, so any row
            // means the column exists. Its type is not compared with fieldDefinition.
            rs = connection.executeQuery("Show columns from " + tableName + " where Field = '" + fieldName + "'");
            clength = connection.countRows(rs);
            if (clength > 0) {
              log("Table:" + tableName + " Field:" + fieldName + " found");
              result = true;
            }
            else {
              log("Table:" + tableName + " Field:" + fieldName + " not found, trying to create field");
              // fieldDefinition is appended after the column name unchanged, so it must carry the
              // full MySQL type text, such as VarChar(255) or Time.
              connection.executeUpdate("ALTER TABLE " + tableName + " ADD " + fieldName + " " + fieldDefinition);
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
   * Returns the Type column of SHOW COLUMNS for fieldName as MySQL reports it, for example
   * varchar(50) for a column created as VarChar(50). Unlike checkTableField, it never creates
   * anything: a missing table or column, connected being false, or any exception all give null.
   * checkTable compares the result with the lowercase text varchar(50) to decide whether a users
   * column needs widening.
   */
  public String getTableFieldType(String tableName, String fieldName) {
    String result = null;
    log("MySQL " + tableName + " table field checking:" + fieldName);
    if (connected) {
      try (mysql_connection connection = new mysql_connection(host, database, user, password)) {
        connection.connect();
        ResultSet rs;
        int clength = 0;
        boolean tableexist = false;
        rs = connection.executeQuery("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '" + database + "' and table_name = '" + tableName + "'");
        clength = connection.countRows(rs);
        if (clength > 0) {
          // There is no else branch here: a table count of zero leaves tableexist false and falls
          // through to the log below, with result still null.
          if (rs.getInt("Sayi") > 0) {
            log("Table " + tableName + " found when table field checking");
            tableexist = true;
          }
          if (tableexist) {
            rs = connection.executeQuery("Show columns from " + tableName + " where Field = '" + fieldName + "'");
            clength = connection.countRows(rs);
            if (clength > 0) {
              log("Table:" + tableName + " Field:" + fieldName + " found");
              // Type is read from the same result set that countRows just counted, and this method
              // has no next() call, so it depends on countRows leaving the cursor on the first
              // row, as the Sayi read above also does.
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

  /**
   * Changes the type of an existing column with ALTER TABLE ... MODIFY, and runs even when the
   * type already matches. It returns true once the statement runs without an exception, and false
   * when not connected or when MySQL rejects the statement, for example because the column does
   * not exist. checkTable uses it to reapply VarChar(255) to kimlik.TCKIMLIK and qnumbers.OWNER
   * and to widen users.PRI and users.SEC to VarChar(200).
   */
  public boolean modifyTableField(String tableName, String fieldName, String newType) {
    boolean result = false;
    log("MySQL " + tableName + " table field " + fieldName + " type modifying");
    if (connected) {
      try (mysql_connection connection = new mysql_connection(this.host, database, user, password)) {
        connection.connect();
        // newType is the complete column definition, because MODIFY redefines the whole column:
        // attributes not named in newType, such as NOT NULL or a DEFAULT, do not carry over.
        connection.executeUpdate("ALTER TABLE " + tableName + " MODIFY " + fieldName + " " + newType);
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

    /**
     * checkTable relies on this method for every expected column. It counts tableName in
     * information_schema for this schema, and a count of 0 triggers checkMyisamTable. If the table
     * exists or was created, a SHOW COLUMNS lookup for fieldName decides between reporting the
     * column found and adding it with ADD COLUMN and fieldDefinition. Example:
     * checkTableField("dates", "OPEN", "Time") on a schema without dates creates dates with only
     * ID, then adds OPEN of type Time and returns true.
     */
    public boolean checkTableField(String tableName, String fieldName,
                                   String fieldDefinition) {
        boolean result = false;
        log("MySQL " + tableName + " table field checking:" + fieldName);
        if (connected) {
            try (mysql_connection db = new mysql_connection(host, database, user, password)) {
                db.connect();
                int tableFound = 0;
                // The quoted string values go through escapeLiteral. tableName in the SHOW and
                // ALTER statements, fieldName after ADD COLUMN and fieldDefinition are placed
                // unquoted, so they must already be valid SQL identifiers and type text.
                ResultSet rs = db
                        .executeQuery("Select COUNT(*) as Sayi from information_schema.tables where table_schema = '"
                                + escapeLiteral(database)
                                + "' and table_name = '"
                                + escapeLiteral(tableName)
                                + "'");
                // countRows guards the read of Sayi; with a normal COUNT(*) result this branch is
                // always entered, and the existence decision happens inside it.
                if (db.countRows(rs) > 0) {
                    if (rs.getInt("Sayi") > 0) {
                        log("Table " + tableName
                                + " found when table field checking");
                        tableFound = 1;
                    } else {
                        log("Table not found:" + tableName + ", trying to create table");
                        if (checkMyisamTable(tableName))
                            tableFound = 1;
                    }
                    // Field checking
                    if (tableFound != 0) {
                        rs = db.executeQuery("Show columns from " + tableName
                                + " where Field = '" + escapeLiteral(fieldName) + "'");
                        // Any row for the column counts as present. An existing column with a
                        // different type is left unchanged here, which is why checkTable follows
                        // some calls with getTableFieldType and modifyTableField.
                        if (db.countRows(rs) > 0) {
                            log("Table:" + tableName + " Field:"
                                    + fieldName + " found");
                            result = true;
                        } else {
                            log("Table:" + tableName + " Field:"
                                    + fieldName + " not found, trying to create field");
                            // The ALTER runs on the same connection that read the column list.
                            // result becomes true only if the statement raises no exception;
                            // otherwise the catch below sets it to false.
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
     * Makes sure a row with keyColumn = keyValue exists in tableName. When no such row exists, one
     * is inserted with keyValue and value and the method returns false. When the row exists, the
     * method returns true and overwrites columnName with value only if update is set. Example:
     * checkCellValue("local", "value", "1", "field", "mode", false) inserts the pair (mode, 1) on
     * the first call and returns false, then returns true without changes on later calls. The
     * result is also false when not connected or on an error.
     */
    public boolean checkCellValue(String tableName, String columnName,
                                   String value, String keyColumn, String keyValue, boolean update) {
        boolean result = false;
        log("MySQL " + tableName + " table field:" + columnName + " Value:"
                + value + " checking");
        if (connected) {
            try (mysql_connection db = new mysql_connection(host, database, user, password)) {
                db.connect();
                // Only keyValue and value are escaped and quoted. tableName, keyColumn and
                // columnName are placed as identifiers and must be valid names.
                ResultSet rs = db.executeQuery("Select " + keyColumn + " from "
                        + tableName + " where " + keyColumn + "='" + escapeLiteral(keyValue)
                        + "'");
                // A key that matches several rows also takes the else branch, and the UPDATE then
                // changes every matching row.
                if (db.countRows(rs) == 0) {
                    db.executeUpdate("Insert into " + tableName + " (" + keyColumn + ","
                            + columnName + ") values ('" + escapeLiteral(keyValue) + "','"
                            + escapeLiteral(value) + "') ");
                } else {
                    result = true;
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
     * Adds a single-column index on fieldName unless SHOW INDEXES already lists that column. Any
     * index that includes the column counts, so a column that is only part of a multi-column index
     * is treated as indexed. The method returns true when an index was found or the ALTER ran, and
     * false when not connected or on error. checkTable uses it for the TARIH column of operators
     * and qnumbers after the column itself is ensured.
     */
    public boolean addIndexToField(String tableName, String fieldName) {
        boolean result = false;
        log("MySQL " + tableName + " table field index checking:"
                + fieldName);
        if (connected) {
            try (mysql_connection db = new mysql_connection(host, database, user, password)) {
                db.connect();
                ResultSet rs = db.executeQuery("Show indexes from " + tableName + " where Column_name = '" +
                        escapeLiteral(fieldName) + "'");
                if (db.countRows(rs) > 0) {
                    log("Table:" + tableName + " Field:" + fieldName
                            + " index found");
                    result = true;
                } else {
                    log("Table:" + tableName + " Field:" + fieldName
                            + " not found, trying to create field");
                    // ADD INDEX without a name lets MySQL name the index after the column. A later
                    // call finds this index through Column_name and adds nothing.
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
     * Prepares text for use inside a single-quoted MySQL string by doubling each backslash and
     * each single quote. Example: a\b's becomes a\\b''s, which MySQL reads back as the original
     * a\b's. Neither replacement introduces the other character, so the two steps do not
     * interfere. A null argument returns null, and the callers' string concatenation then writes
     * the text null between the quotes.
     */
    private static String escapeLiteral(String text) {
        if (text == null)
            return null;
        return text.replace("\\", "\\\\").replace("'", "''");
    }


    /**
     * Sets fieldName to newValue in the rows where key equals value, but only when the current
     * fieldName is NULL or valueOverwrite is true. The returned flag says whether a matching row
     * was found, not whether anything was written: a row with a non-null value and valueOverwrite
     * false gives true with no update. When no row matches, an error is logged and the method
     * returns false; unlike checkCellValue, it never inserts.
     */
    public boolean updateCellValue(String tableName, String fieldName, String newValue,
            String key, String value, boolean valueOverwrite) {
        boolean success = false;

        log("MySQL " + tableName + " table field:" + fieldName + " Value:" + newValue + " updating");

        if (connected) {
            try (mysql_connection temp = new mysql_connection(this.host, this.database, this.user, this.password)) {

                temp.connect();

                // Select * is used so that any fieldName can be read from the matched row below.
                ResultSet table = temp.executeQuery("Select * from " + tableName + " where " + key + "='" + escapeLiteral(value) + "'");
                if (temp.countRows(table) == 0) {
                    logError("Table field update fail, there is no value in " + tableName + " table value " + key + " = " + value);
                } else {
                    success = true;
                    // The current value is taken from the connection's currentResult rather than
                    // from table. When several rows match, only the value read here decides, and
                    // the UPDATE then applies to all of them.
                    if (temp.currentResult.getString(fieldName) == null) {

                        temp.executeUpdate("Update " + tableName + " set " + fieldName + "='" + escapeLiteral(newValue) + "' where " + key + "='" + escapeLiteral(value) + "'");

                    } else {
                        // With valueOverwrite false, an existing non-null value is kept as it is.
                        if (valueOverwrite) {

                            temp.executeUpdate("Update " + tableName + " set " + fieldName + "='" + escapeLiteral(newValue) + "' where " + key + "='" + escapeLiteral(value) + "'");
                        }
                    }
                }
                table.close();

                temp.close();

            } catch (Exception ex) {
                logError("mysql_diagnose.update_cell_value: MySQL Connection Error:" + ex.getMessage());
                success = false;
            }

        } else {

            log("No database connection available");

        }
        return success;
    }



    /**
     * Runs mysqlcheck twice over the mysql system database and databaseName: first with -c to
     * check the tables, then with --auto-repair. Stdout lines go to log and stderr lines to
     * logError, where the password-warning filter applies. The method only acts when the os.name
     * property is exactly Linux; on any other platform it just prints a message to standard
     * output. If the first run throws, the second is skipped.
     */
    public void checkAndRepairTables(String databaseName) {
        if (System.getProperty("os.name").equals("Linux")) {

            Process process;
            Runtime r = Runtime.getRuntime();


            try {

                log("Tables checking...");

                // The arguments are passed as an array, so no shell parses them. The password must
                // follow -p with no space, as the MySQL client tools require; otherwise the next
                // argument would be read as a database name.
                process = r.exec(new String[]{"mysqlcheck", "-u", this.user, "-p" + this.password, "-c", "--databases", "mysql", databaseName});

                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                BufferedReader brerr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                String satir;
                // Stdout is read to its end before stderr is read, so the log shows all normal
                // output of the check before its error lines.
                while ((satir = br.readLine()) != null) {
                    log(satir);
                }

                while ((satir = brerr.readLine()) != null) {
                    logError(satir);
                }
                // Waited for only once its output is read: a full pipe would otherwise stop it.
                process.waitFor();

                log("Tables repairing...");

                // --auto-repair makes this second run repair whichever tables its own check finds
                // damaged, so it does not depend on the result of the first run.
                process = r.exec(new String[]{"mysqlcheck", "-u", this.user, "-p" + this.password, "--auto-repair", "--databases", "mysql", databaseName});

                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                brerr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                while ((satir = br.readLine()) != null) {
                    log(satir);
                }

                while ((satir = brerr.readLine()) != null) {
                    logError(satir);
                }
                // Waited for only once its output is read: a full pipe would otherwise stop it.
                process.waitFor();


            } catch (Exception ex) {
                // Errors here bypass logError and go to standard error, so they appear even when
                // no logger was given.
                System.err.println("Error when checking MySQL (mysqlcheck): " + ex.getMessage());
            }


        } else {
            System.out.println("Windows system repair not supported at the moment");
        }

    }




    /**
     * Writes a mysqldump of the configured database to backupPath and returns true when no step
     * threw. It first opens and closes a test connection, so a bad login fails before any tool
     * runs, independent of the connected flag. Through --databases and --add-drop-database, the
     * dump includes the database creation statement preceded by a DROP DATABASE, so restoring the
     * file replaces the whole database.
     */
    public boolean backupDatabase(String backupPath) {
        boolean success = false;
        try {

            log("Database connecting check for backup");
            mysql_connection temp = new mysql_connection(this.host, this.database, this.user, this.password);
            temp.connect();
            temp.close();
            log("Database backup starting");

            // os.name must be exactly Linux; every other value, not only Windows, goes to the cmd
            // branch.
            if (System.getProperty("os.name").equals("Linux")) {
                log("Database backup for Linux Platforms");
                Runtime r = Runtime.getRuntime();


                // -r writes the dump straight to backupPath, so stdout carries no dump data and
                // only messages are logged below.
                Process proces = r.exec(new String[]{"mysqldump", "--opt",
                    "--add-drop-database",
                    "--databases",
                    this.database,
                    "-u",
                    this.user,
                    "-p" + this.password,
                    "-h",
                    this.host,
                    "-r",
                    backupPath
                });

                String satir;

                // The exit code from waitFor is not examined; success depends only on no exception
                // being thrown.
                proces.waitFor();


                BufferedReader br = new BufferedReader(new InputStreamReader(proces.getInputStream()));
                BufferedReader err = new BufferedReader(new InputStreamReader(proces.getErrorStream()));

                while ((satir = br.readLine()) != null) {
                    log(satir);
                }

                while ((satir = err.readLine()) != null) {
                    logError(satir);
                }


            } else {
                log("Database backup on Windows Platform");
                Runtime r = Runtime.getRuntime();
                // cmd /c start launches .\mysqldump.exe, resolved against the working directory,
                // as a separate process. waitFor covers only cmd, which returns once start has
                // launched the tool, and no output is read on this path.
                Process proces = r.exec(
                        new String[]{
                            "cmd",
                            "/c",
                            "start",
                            ".\\mysqldump.exe",
                            "-u",
                            this.user,
                            "-p" + this.password,
                            "-h",
                            this.host,
                            "--databases",
                            this.database,
                            "-r",
                            backupPath});

                proces.waitFor();

            }

            // Reached on both platforms once the commands were started and waited for; the
            // contents of backupPath are not checked.
            success = true;
        } catch (Exception ex) {
            logError("Error when backing up MySQL (mysqldump):" + ex.getMessage());
        }
        return success;

    }

    /**
     * Example: with backupInterval 7 the cutoff is now minus 7 × 86,400,000 = 604,800,000 ms, so a
     * file last changed eight days ago is deleted and one changed six days ago is kept. With 0 the
     * cutoff is now, so every file changed before this moment is deleted. A negative interval
     * moves the cutoff into the future and deletes everything. The folder is SQLBackUp, relative
     * to the working directory.
     */
    public void cleanOldBackups(int backupInterval) {

        // Deletes backup files last modified more than backupInterval days ago.
        try {
            log("SQL BackUp interval checking for " + backupInterval + " days");


            String sqlBackupFolder;
            // os.name must be exactly Linux to get the forward-slash path; any other value gets
            // the backslash path.
            if (System.getProperty("os.name").equals("Linux")) {
                sqlBackupFolder = "SQLBackUp/";
            } else {
                sqlBackupFolder = ".\\SQLBackUp\\";
            }


            File folder = new File(sqlBackupFolder);

            // listFiles returns null when the folder does not exist or cannot be read. The length
            // access then throws, the catch below logs it, and no file is touched.
            File[] fileList = folder.listFiles();

            log("File list:" + fileList.length + " files found on " + folder.getAbsolutePath());


            // Subfolders are listed too. File.delete only removes an empty directory, and a failed
            // delete is logged while the loop continues with the next entry.
            for (int i = 0; i < fileList.length; i++) {
                String fileName = fileList[i].getName();
                String backupFile = sqlBackupFolder + fileName;
                File file = new File(backupFile);
                // lastModified is in milliseconds since the epoch and is compared with the time
                // from DateTime.getNow(). TimeUnit gives 86,400,000 ms for one day, and the
                // product is a long, so large intervals do not overflow.
                if (file.lastModified() < DateTime.getNow().getTime() - TimeUnit.MILLISECONDS.convert(1L, TimeUnit.DAYS) * backupInterval) {
                    log("Last modfiy time expired for file = " + file.getName());
                    if (file.delete()) {
                        log("File deleted:" + backupFile);
                    } else {
                        logError("File cannot deleted:" + backupFile);
                    }
                }
            }
            log("SQL BackUp interval check completed");

        } catch (Exception ex) {
            logError("mysql_diagnose.exception:" + ex.getMessage());
        }


    }
/**
 * Verifies the expected columns of each known table and, for cloud_kiosk, creates missing
 * kiosk licence rows.
 */
    public void checkTable(String table) {
        // Each block matches the exact, case-sensitive table name and runs on its own, so a name
        // that matches no block does nothing. A failed checkTableField call is logged, and the
        // following columns are still checked because checkTableField catches its own errors. On
        // the first call for a missing table, the table is created as MyISAM with only ID, and
        // each later call appends one listed column, so a new table gets its columns in the order
        // listed here.
        if (table.equals("alarms")) {
            logTableCheck("alarms");
            if (!checkTableField("alarms", "start_time", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "end_time", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "period", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "table_name", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "field_name", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "value", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "where_filter", "VarChar(1000)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "email_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "email_receipent", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "last_check_time", "DateTime")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "alarm_type", "VarChar(50)")) {
                logError("Field check error");
            }
        }
        // Two settings columns: ozellik as VarChar(20) and sure as a Time value.
        if (table.equals("anlik_ayar")) {
            logTableCheck("anlik_ayar");
            if (!checkTableField("anlik_ayar", "ozellik", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("anlik_ayar", "sure", "Time")) {
                logError("Field check error");
            }
        }
        // The order below becomes the column order after ID when appointment is created from
        // scratch, because each ADD COLUMN appends at the end.
        if (table.equals("appointment")) {
            logTableCheck("appointment");
            if (!checkTableField("appointment", "KUYRUK_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "KUYRUK_PRIORITY", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "INFO", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "BILET_START", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "BILET_END", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "MEVCUT_BILET", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "PERIYOT", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "BASLAMA_SAATI", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "BITIS_SAATI", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "TOPLAM_BILET", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "STATUS", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "HALFTIME", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "HALFTIMESTART", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "HALFTIMEEND", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "KONTROL_DIGIT", "Int")) {
                logError("Field check error");
            }
        }
        // appointment_bilet shares KUYRUK_NO, TARIH, SAAT, TELEFON, RANDEVU_NO, DURUM,
        // ISLEM_TARIHI and SOURCE, with the same types, with appointment_print below, and adds
        // name, surname, IP and e-mail columns.
        if (table.equals("appointment_bilet")) {
            logTableCheck("appointment_bilet");
            if (!checkTableField("appointment_bilet", "KUYRUK_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "TARIH", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "SAAT", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "AD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "SOYAD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "TELEFON", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "RANDEVU_NO", "VarChar(12)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "IP", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "EPOSTA", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "DURUM", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "ISLEM_TARIHI", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "SOURCE", "VarChar(50)")) {
                logError("Field check error");
            }
        }
        if (table.equals("appointment_print")) {
            logTableCheck("appointment_print");
            if (!checkTableField("appointment_print", "KUYRUK_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "TARIH", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "SAAT", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "TELEFON", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "RANDEVU_NO", "VarChar(12)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "DURUM", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "ISLEM_TARIHI", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "SOURCE", "VarChar(50)")) {
                logError("Field check error");
            }
        }
        // Column names such as USER_NUM, TERMINAL_NUM and QNUM reuse the names found in operators
        // and qnumbers, and they are ensured with the same int type.
        if (table.equals("auto_route")) {
            logTableCheck("auto_route");
            if (!checkTableField("auto_route", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("auto_route", "TERMINAL_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("auto_route", "IP", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("auto_route", "QNUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("auto_route", "SAAT", "Time")) {
                logError("Field check error");
            }
        }
        // Only RULE and SCREEN are ensured; any other column of cards is left as it is.
        if (table.equals("cards")) {
            logTableCheck("cards");
            if (!checkTableField("cards", "RULE", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("cards", "SCREEN", "int")) {
                logError("Field check error");
            }
        }
        if (table.equals("card_management")) {
            logTableCheck("card_management");
            if (!checkTableField("card_management", "KUYRUK_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("card_management", "INFO", "VarChar(1000)")) {
                logError("Field check error");
            }
            if (!checkTableField("card_management", "ACTION", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        // Besides ensuring three columns, this branch also writes data: it adds licence rows when
        // the table holds fewer rows than kiosks.
        if (table.equals("cloud_kiosk")) {
            logTableCheck("cloud_kiosk");
            if (!checkTableField("cloud_kiosk", "kiosk", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("cloud_kiosk", "licence", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("cloud_kiosk", "settings", "VarChar(1000)")) {
                logError("Field check error");
            }
            // kiosks is the number of licence rows the table should hold, and the loop below adds
            // rows until the row count reaches it. Example: an empty table gets one row with kiosk
            // 1, and a table with one or more rows is left as it is.
            int i = 0;
            int kiosks = 1;
            // This branch opens its own connection from host, database, user and password,
            // so those fields must be set before checkTable is called with cloud_kiosk.
            try (mysql_connection mysql = new mysql_connection(host, database, user, password)) {
                int addedKiosks = 0;
                mysql.connect();
                // Every existing row counts, whatever its licence or kiosk value.
                addedKiosks = mysql.countRows(mysql.executeQuery("Select * from cloud_kiosk"));
                while (addedKiosks < kiosks) {
                    i = addedKiosks + 1;
                    boolean loop = true;
                    String licence = "";
                    // Keep generating until the licence is not already in use
                    while (loop) {
                        licence = Generate.randomString(6);
                        int licStats = mysql.countRows(mysql.executeQuery("Select * from cloud_kiosk where licence = '" + licence + "'"));
                        if (licStats > 0) {
                            loop = true;
                        } else {
                            loop = false;
                        }
                    }
                    if (logger != null) logger.logInfo("Kiosk " + i + " licence is " + licence);
                    // kiosk gets i, the row count before the insert plus one, so numbering follows
                    // the number of rows and not the highest existing kiosk value. The quoted
                    // number is converted by MySQL to the Int column.
                    mysql.executeUpdate("Insert into cloud_kiosk (licence,kiosk) values('" + licence + "','" + i + "')");
                    addedKiosks = addedKiosks + 1;
                }
                mysql.close();
            } catch (Exception kEx) {
                logError("Cloud kiosk licence creating error:" + kEx.getMessage());
            }
        }
        // dates holds a DATE plus OPEN, CLOSE and REOPEN times for that date.
        if (table.equals("dates")) {
            logTableCheck("dates");
            if (!checkTableField("dates", "DATE", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("dates", "OPEN", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("dates", "CLOSE", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("dates", "REOPEN", "Time")) {
                logError("Field check error");
            }
        }
        // device_info has the same two-column info/value layout as local, which adds group and
        // device columns.
        if (table.equals("device_info")) {
            logTableCheck("device_info");
            if (!checkTableField("device_info", "info", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_info", "value", "VarChar(500)")) {
                logError("Field check error");
            }
        }
        // event_time is a DateTime; the other five columns are VarChar, with event_message the
        // widest at 1000.
        if (table.equals("device_events")) {
            logTableCheck("device_events");
            if (!checkTableField("device_events", "device_group", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "device_uuid", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "event_code", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "event_message", "VarChar(1000)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "event_level", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "event_time", "DateTime")) {
                logError("Field check error");
            }
        }
        // mesaj is declared as VarChar(10000), so MySQL has to accept a VARCHAR of that length for
        // the table's character set and row size when the column is added.
        if (table.equals("emails")) {
            logTableCheck("emails");
            if (!checkTableField("emails", "gonderen", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "alici", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "konu", "VarChar(500)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "mesaj", "VarChar(10000)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "tarih", "DateTime")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "status", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "status_message", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        // identity gets only the FIELD column beyond ID.
        if (table.equals("identity")) {
            logTableCheck("identity");
            if (!checkTableField("identity", "FIELD", "VarChar(100)")) {
                logError("Field check error");
            }
        }
        // JSON_DATA is stored as VarChar(1000) text, not as a MySQL JSON type.
        if (table.equals("kimlik")) {
            logTableCheck("kimlik");
            if (!checkTableField("kimlik", "TCKIMLIK", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "AD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "SOYAD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "KUYRUK", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "PRIOR", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "ADRES", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "TELEFON", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "MESLEK", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "JSON_DATA", "VarChar(1000)")) {
                logError("Field check error");
            }
            // Runs on every call, even right after TCKIMLIK was added as VarChar(255), so an
            // existing table with another type for this column is brought to VarChar(255).
            modifyTableField("kimlik", "TCKIMLIK", "VarChar(255)");
        }
        if (table.equals("local")) {
            logTableCheck("local");
            if (!checkTableField("local", "field", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("local", "value", "VarChar(500)")) {
                logError("Field check error");
            }
            if (!checkTableField("local", "group_name", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("local", "device_name", "VarChar(100)")) {
                logError("Field check error");
            }
        }
        // module and status are both short VarChar columns.
        if (table.equals("modules")) {
            logTableCheck("modules");
            if (!checkTableField("modules", "module", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("modules", "status", "VarChar(10)")) {
                logError("Field check error");
            }
        }
        // The same columns are used in auto_route and virtual_terminals for the terminal and user
        // numbers.
        if (table.equals("operators")) {
            logTableCheck("operators");
            if (!checkTableField("operators", "TERMINAL_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "ISLEM", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "LAST_CALL", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "LAST_QUEUE", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "PRIORITY", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "SAAT", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "TARIH", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "CLOSE_REASON", "VarChar(50)")) {
                logError("Field check error");
            }
            // The index is requested only after TARIH has been ensured, because ADD INDEX needs
            // the column to exist; the boolean result is ignored.
            addIndexToField("operators", "TARIH");
        }
        // polls gets only poll_name; its questions and answers live in poll_questions and
        // poll_answers.
        if (table.equals("polls")) {
            logTableCheck("polls");
            if (!checkTableField("polls", "poll_name", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        // The answer time is kept three ways: date, time and datetime.
        if (table.equals("poll_answers")) {
            logTableCheck("poll_answers");
            if (!checkTableField("poll_answers", "poll_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "question_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "answer_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "mac_address", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "device_name", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "date", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "time", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "datetime", "DateTime")) {
                logError("Field check error");
            }
        }
        // Five answer slots, each with a title and an int next_question column, make up the fixed
        // layout of a question.
        if (table.equals("poll_questions")) {
            logTableCheck("poll_questions");
            if (!checkTableField("poll_questions", "poll_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "question_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "question_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer1_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer1_next_question", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer2_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer2_next_question", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer3_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer3_next_question", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer4_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer4_next_question", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer5_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer5_next_question", "int")) {
                logError("Field check error");
            }
        }
        // Like poll_answers, each entry stores date, time and datetime separately.
        if (table.equals("poll_runtime_logs")) {
            logTableCheck("poll_runtime_logs");
            if (!checkTableField("poll_runtime_logs", "mac_address", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "device_name", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "log_type", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "log_details", "VarChar(500)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "date", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "time", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "datetime", "DateTime")) {
                logError("Field check error");
            }
        }
        // CONNECTION is a DateTime column.
        if (table.equals("poll_terminals")) {
            logTableCheck("poll_terminals");
            if (!checkTableField("poll_terminals", "TERMINAL_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_terminals", "NAME", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_terminals", "POSITION", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_terminals", "IP", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_terminals", "CONNECTION", "DateTime")) {
                logError("Field check error");
            }
        }
        // qnumbers is the only table besides operators that also gets an index on TARIH.
        if (table.equals("qnumbers")) {
            logTableCheck("qnumbers");
            if (!checkTableField("qnumbers", "SIRA", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "BILET", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "WAIT_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "ISLEM_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "TICKET_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "CALL_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "TERMINAL_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "STATUS", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "PRIOR", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "QNUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "TARIH", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "TIP", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "OWNER", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "SOURCE", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "NOTE", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "POLL", "int")) {
                logError("Field check error");
            }
            // The index comes first, then OWNER is set to VarChar(255) on every call, the same
            // pattern as kimlik.TCKIMLIK.
            addIndexToField("qnumbers", "TARIH");
            modifyTableField("qnumbers", "OWNER", "VarChar(255)");
        }
        // The time columns here use the lowercase type name time, which MySQL treats the same as
        // Time; the position and size columns for font, image and gif are all int.
        if (table.equals("queues")) {
            logTableCheck("queues");
            if (!checkTableField("queues", "TITLE", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "SHOW_ORDER", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "PRIOR", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "CALL_DENSITY", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "FontPosy", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "FontPosx", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "FontSize", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "ImgPosy", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "ImgPosx", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "ImgSize", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifPosy", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifPosx", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifW", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifH", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifName", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "Work", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "WorkTimeStart", "time")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "WorkTimeEnd", "time")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "HalfWork", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "HalfWorkTimeStart", "time")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "HalfWorkTimeEnd", "time")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketLimit", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketLimitVal", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketLimitTotal", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketStart", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketEnd", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketCurrent", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketPrint", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketTemplate", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "Status", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "Screen", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "LINKTYPE", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "LINKTARGET", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "QFWD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "QFWDINDEX", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "CLIENT_NAME", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        // terminal records the last call, its queue and the call time next to the operator, panel
        // and printer settings.
        if (table.equals("terminal")) {
            logTableCheck("terminal");
            if (!checkTableField("terminal", "TERMINAL", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "YETKI", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "OPERATOR", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "PANEL", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "DSI", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "LAST_CALL", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "LAST_CALL_QUEUE", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "YAZICI", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "ONLINE", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "QUEUE", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "CALL_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "OPSTEXT", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "SHOWID", "int")) {
                logError("Field check error");
            }
        }
        // tickets, ticket_lines and ticket_temp are each checked on their own call; nothing ties
        // the three branches together.
        if (table.equals("tickets")) {
            logTableCheck("tickets");
            if (!checkTableField("tickets", "TEMPNUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("tickets", "TITLE", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("tickets", "LINE_NUM", "int")) {
                logError("Field check error");
            }
        }
        // ticket_lines gets only LINE_TYPE and DEFINE beyond ID.
        if (table.equals("ticket_lines")) {
            logTableCheck("ticket_lines");
            if (!checkTableField("ticket_lines", "LINE_TYPE", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_lines", "DEFINE", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        // LOGO_START and LOGO_END are int columns and TEMP_NUM an int, alongside the text and
        // layout columns.
        if (table.equals("ticket_temp")) {
            logTableCheck("ticket_temp");
            if (!checkTableField("ticket_temp", "LINE_TYPE", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "LINE_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "TEXT", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "SIZE", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "UNDERLINE", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "POS", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "LOGO_START", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "LOGO_END", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "TEMP_NUM", "int")) {
                logError("Field check error");
            }
        }
        // PRI and SEC get a type check after their field check, because checkTableField never
        // alters an existing column.
        if (table.equals("users")) {
            logTableCheck("users");
            if (!checkTableField("users", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "NAME", "VarChar(50)")) {
                logError("Field check error");
            }
            // If PRI already exists, checkTableField leaves its type unchanged, which is why the
            // type is read right after this call.
            if (!checkTableField("users", "PRI", "VarChar(200)")) {
                logError("Field check error");
            }
            // Widen the column where it still has the older varchar(50) type
            if (getTableFieldType("users", "PRI").equals("varchar(50)")) {
                // Example: a PRI column reported as varchar(50) is changed to VarChar(200); a
                // column reported as varchar(200), or as any other type, is left alone.
                logDetail("Warning: Table field structure is modiftying");
                modifyTableField("users", "PRI", "VarChar(200)");
            }
            if (!checkTableField("users", "SEC", "VarChar(200)")) {
                logError("Field check error");
            }
            // Widen the column where it still has the older varchar(50) type
            if (getTableFieldType("users", "SEC").equals("varchar(50)")) {
                logDetail("Warning: Table field structure is modiftying");
                modifyTableField("users", "SEC", "VarChar(200)");
            }
            // PASS is VarChar(255), the widest column of users.
            if (!checkTableField("users", "PASS", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "STATUS", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "LEVEL", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "DEVRALMA", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "DEVIR", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "DEVIRUSER", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "NAME_SURNAME", "VarChar(200)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "POSITION", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "POLL_NUMBER", "int")) {
                logError("Field check error");
            }
        }
        
        // TIME here is a VarChar(10) column, not a Time type, so its values are stored as text.
        if (table.equals("virtual_terminals")) {
            logTableCheck("virtual_terminals");
            if (!checkTableField("virtual_terminals", "TERMINAL_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("virtual_terminals", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("virtual_terminals", "IP", "VarChar(50)")) {
                logError("Field check error");
            }

            if (!checkTableField("virtual_terminals", "TIME", "VarChar(10)")) {
                logError("Field check error");
            }
        }
    }
}
