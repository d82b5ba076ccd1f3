package com.ixdevex.db;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Opens the loaders' JDBC connection from url, user and password in db.properties on the
 * classpath. Auto-commit is off: each loader commits or rolls back itself.
 */
public class DbUtils {
	private static Logger logger = Logger.getLogger(DbUtils.class);

	protected Connection getConnection() throws IOException, SQLException {
		Properties props = new Properties();
		try (InputStream in = DbUtils.class.getResourceAsStream("/db.properties")) {
			// getResourceAsStream gives null for a missing resource, so without this check
			// props.load would fail with a NullPointerException instead of naming the file.
			if (in == null) {
				throw new IOException("db.properties not found on the classpath");
			}
			props.load(in);
		}
		// A key missing from db.properties is passed on as null.
		Connection conn = DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"),
				props.getProperty("password"));
		conn.setAutoCommit(false);
		return conn;
	}

	/** Closes the loader's statement, connection and input file, whether or not the load succeeded. */
	protected void close(Connection conn, PreparedStatement pstmt, Closeable in) {
		// Each close has its own try, so a failure on one resource still closes the others.
		// Failures are only logged, never rethrown.
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			logger.info(e.getMessage());
		}
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (SQLException e) {
			logger.info(e.getMessage());
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			logger.info(e.getMessage());
		}
	}
}
