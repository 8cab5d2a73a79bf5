package RenlaNix;

import AldaTix.SystemLogText;

public class mysql_diagnose {
    
    /**
     * Static: each constructor call replaces the logger for every instance. While it is null, all
     * three log methods do nothing.
     */
    static SystemLogText logger=null;
    String host,password,database,user;
    mysql_connection c;
    boolean success=false;
    
    private void log(String message) {
        if (logger!=null) logger.showLog(message);        
    }
    
    private void logError(String message) {
        if (logger!=null) {
            // MySQL's warning about passwords given on the command line is not reported
            if (!message.contains("Using a password on the command line interface")) {
                logger.logError(message);
            }
        }
    }
    
    private void logDetail(String message) {
        if (logger!=null) logger.appendLog(message);                
    }

    public mysql_diagnose(SystemLogText logger,String host, String database,String user,String password) {
        this.logger=logger;
        this.user=user;
        this.database=database;
        this.host=host;
        this.password=password;
        // A connection is opened and closed only to test the credentials. success stays false if
        // either step throws.
        try {
            log("Connecting Database for diagnose");
            mysql_connection c=new mysql_connection(host,database,user,password);
            c.connect();
            c.close();
            success=true;
        } catch(Exception e) {
            logError("mysql_diagnose.constructor: MySQL Connection Error:"+e.getMessage());            
        }        
    }
    
    /**
     * Returns false without touching the database if the constructor's connection test failed, and
     * also returns false if creation throws.
     */
    public boolean checkInnodbTable(String table_name) {
        boolean sonuc=false;
        log("MySQL table checking:"+table_name);
        if (success) {
            try {
                mysql_connection c=new mysql_connection(host,database,user,password);
                c.connect();
                // IF NOT EXISTS leaves an existing table as it is, so true also means the table
                // was already there. Its engine and columns are not compared.
                c.execute("CREATE TABLE IF NOT EXISTS "+table_name+" (ID int NOT NULL AUTO_INCREMENT, PRIMARY KEY(ID)) ENGINE=InnoDB DEFAULT CHARSET=latin5");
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
     * Same as checkInnodbTable, but the table uses the MyISAM engine.
     */
    public boolean checkMyisamTable(String table_name) {
        boolean sonuc=false;
        log("MySQL table checking:"+table_name);
        if (success) {
            try {
                mysql_connection c=new mysql_connection(host,database,user,password);
                c.connect();
                c.execute("CREATE TABLE IF NOT EXISTS "+table_name+" (ID int NOT NULL AUTO_INCREMENT, PRIMARY KEY(ID)) ENGINE=MyISAM DEFAULT CHARSET=latin5");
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
}
