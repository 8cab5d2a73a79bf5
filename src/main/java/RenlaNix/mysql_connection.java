package RenlaNix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One JDBC connection to jdbc:mysql://host/database. Results are scrollable, so countRows can
 * count them and go back to the first row.
 */
public class mysql_connection implements AutoCloseable {
    String host,database,user,password;
    Connection connection;
    public boolean connected=false;
    public ResultSet currentResult;

    public mysql_connection(String host, String database, String user, String password) {
        this.host=host;
        this.database=database;
        this.user=user;
        this.password=password;
    }

    /**
     * Throws when the server refuses the connection; connected is then false.
     */
    public void connect() throws SQLException {
        connected=false;
        connection=DriverManager.getConnection("jdbc:mysql://"+host+"/"+database, user, password);
        connected=true;
    }

    public void close() throws SQLException {
        if (connection!=null) connection.close();
        connected=false;
    }

    /**
     * The result is also kept in currentResult.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        Statement statement=connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        currentResult=statement.executeQuery(sql);
        return currentResult;
    }

    public int executeUpdate(String sql) throws SQLException {
        try (Statement statement=connection.createStatement()) {
            return statement.executeUpdate(sql);
        }
    }

    /**
     * Returns the number of rows and leaves rs on its first row, so its columns can be read next.
     */
    public int countRows(ResultSet rs) throws SQLException {
        int rows=0;
        if (rs.last()) {
            rows=rs.getRow();
            rs.first();
        }
        return rows;
    }
}
