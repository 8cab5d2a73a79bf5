package RenlaNix;

import AldaTix.SystemLogText;

import TimeLibrary.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

/**
 * Maintenance helpers for one MySQL database: updating a single cell, running mysqlcheck, running
 * mysqldump and pruning old dump files.
 */
public class mysql_diagnose {
    static SystemLogText systemLog;

    String host;
    String password;
    String database;
    String username;
    mysql_connection connection;
    boolean connected = false;


    /**
     * Writes newValue into fieldName on every row where key equals value. A NULL cell is always
     * filled; a non-NULL one is replaced only when valueOverwrite is set. Uses its own short-lived
     * connection, not the connection field.
     */
    public boolean updateCellValue(String tableName, String fieldName, String newValue,
            String key, String value, boolean valueOverwrite) {
        boolean success = false;

        log("MySQL " + tableName + " table field:" + fieldName + " Value:" + newValue + " updating");

        if (connected) {
            try {
                mysql_connection temp = new mysql_connection(this.host, this.database, this.username, this.password);

                temp.connect();

                // Only the literals pass through escapeLiteral; table, field and key names are
                // inserted verbatim, so they must already be valid SQL identifiers.
                ResultSet table = temp.executeQuery("Select * from " + tableName + " where " + key + "='" + escapeLiteral(value) + "'");
                if (temp.countRows(table) == 0) {
                    logError("Table field update fail, there is no value in " + tableName + " table value " + key + " = " + value);
                } else {
                    // Set before any write, so the result is true whenever a matching row exists,
                    // even when an existing value is left unchanged.
                    success = true;
                    // The NULL test reads only temp.currentResult, but the update below applies to
                    // every row that matches key.
                    if (temp.currentResult.getString(fieldName) == null) {

                        temp.executeUpdate("Update " + tableName + " set " + fieldName + "='" + escapeLiteral(newValue) + "' where " + key + "='" + escapeLiteral(value) + "'");

                    } else {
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
     * Backslashes are doubled before quotes, so a'b\c becomes a''b\\c. A null argument becomes the
     * four-letter text null.
     */
    private static String escapeLiteral(String text) {
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "''");
    }



    /**
     * Runs only when os.name is exactly "Linux". It does a check pass and then an auto-repair pass
     * over both the mysql schema and databaseName. Standard output is logged as info and standard
     * error as errors.
     */
    public void checkAndRepairTables(String databaseName) {
        if (System.getProperty("os.name").equals("Linux")) {

            Process process;
            Runtime r = Runtime.getRuntime();


            try {

                log("Tables checking...");

                // The password is joined to -p with no space, which mysqlcheck requires to avoid
                // an interactive prompt.
                process = r.exec(new String[]{"mysqlcheck", "-u", this.username, "-p" + this.password, "-c", "--databases", "mysql", databaseName});
                process.waitFor();

                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                BufferedReader brerr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                String satir;
                while ((satir = br.readLine()) != null) {
                    log(satir);
                }

                while ((satir = brerr.readLine()) != null) {
                    logError(satir);
                }

                log("Tables repairing...");

                process = r.exec(new String[]{"mysqlcheck", "-u", this.username, "-p" + this.password, "--auto-repair", "--databases", "mysql", databaseName});
                process.waitFor();

                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                brerr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                while ((satir = br.readLine()) != null) {
                    log(satir);
                }

                while ((satir = brerr.readLine()) != null) {
                    logError(satir);
                }


            } catch (Exception ex) {
                System.err.println("Error when checking MySQL (mysqlcheck)");
            }


        } else {
            System.out.println("Windows system repair not supported at the moment");
        }

    }




    /**
     * Opens and closes a test connection first, so bad credentials throw and return false before
     * any dump starts. Returns true whenever no exception occurs; the process exit status is not
     * read.
     */
    public boolean backupDatabase(String backupPath) {
        boolean success = false;
        try {

            log("Database connecting check for backup");
            mysql_connection temp = new mysql_connection(this.host, this.database, this.username, this.password);
            temp.connect();
            temp.close();
            log("Database backup starting");

            if (System.getProperty("os.name").equals("Linux")) {
                log("Database backup for Linux Platforms");
                Runtime r = Runtime.getRuntime();


                // With --add-drop-database and --databases, the dump drops and recreates the
                // database on restore. -r writes the dump to backupPath, so standard output
                // carries only messages.
                Process proces = r.exec(new String[]{"mysqldump", "--opt",
                    "--add-drop-database",
                    "--databases",
                    this.database,
                    "-u",
                    this.username,
                    "-p" + this.password,
                    "-h",
                    this.host,
                    "-r",
                    backupPath
                });

                InputStreamReader isr = new InputStreamReader(proces.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                isr = new InputStreamReader(proces.getErrorStream());
                BufferedReader err = new BufferedReader(isr);

                String satir;

                proces.waitFor();


                br = new BufferedReader(new InputStreamReader(proces.getInputStream()));
                err = new BufferedReader(new InputStreamReader(proces.getErrorStream()));

                while ((satir = br.readLine()) != null) {
                    log(satir);
                }

                while ((satir = err.readLine()) != null) {
                    logError(satir);
                }


            } else {
                log("Database backup on Windows Platform");
                Runtime r = Runtime.getRuntime();
                // Because of start, waitFor tracks cmd rather than mysqldump.exe. mysqldump.exe is
                // resolved from the working directory.
                Process proces = r.exec(
                        new String[]{
                            "cmd",
                            "/c",
                            "start",
                            ".\\mysqldump.exe",
                            "-u",
                            this.username,
                            "-p" + this.password,
                            "-h",
                            this.host,
                            "--databases",
                            this.database,
                            "-r",
                            backupPath});

                proces.waitFor();

            }

            success = true;
        } catch (Exception ex) {
            logError("Error when backing up MySQL (mysqldump):" + ex.getMessage());
        }
        return success;

    }

    public void cleanOldBackups(int backupInterval) {

        // Deletes backup files last modified more than backupInterval days ago.
        try {
            log("SQL BackUp interval checking for " + backupInterval + " days");
            new DateTime();
            DateTime.getCurrentDate();


            String sqlBackupFolder;
            if (System.getProperty("os.name").equals("Linux")) {
                sqlBackupFolder = "SQLBackUp/";
            } else {
                sqlBackupFolder = ".\\SQLBackUp\\";
            }


            File folder = new File(sqlBackupFolder);

            File[] fileList = folder.listFiles();

            log("File list:" + fileList.length + " files found on " + folder.getAbsolutePath());


            for (int i = 0; i < fileList.length; i++) {
                String fileName = fileList[i].getName();
                String backupFile = sqlBackupFolder + fileName;
                File file = new File(backupFile);
                // The cutoff is now minus backupInterval days, computed in long. For 7 days that
                // is now minus 604,800,000 ms. An interval of 0 selects every file modified before
                // now.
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
}
