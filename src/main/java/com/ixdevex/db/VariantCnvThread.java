/*
 * Loads a tab-separated CNV file into pipe_variant_cnv when run as a Runnable. run skips the first
 * line and splits each later line into nine fields. It binds those fields by position to a REPLACE
 * statement, stamps the row with the current time and queues it in a JDBC batch. The batch is
 * executed and committed every 5000 lines read and again at the end, and an exception rolls back
 * rows since the last commit and stops the run.
 */
package com.ixdevex.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * CNV信息分析
 * 
 */
public class VariantCnvThread extends DbUtils implements Runnable {
	private File file;
	private static Logger logger = Logger.getLogger(VariantCnvThread.class);

	public VariantCnvThread(File file) {
		this.file = file;
	}

	@Override
	public void run() {
		Connection conn = null;
		FileInputStream fis = null;
		PreparedStatement pstmt = null;
		// Local to run, so separate loader threads never share this SimpleDateFormat, which is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			// sql语句
			String sql = "REPLACE INTO `pipe_variant_cnv` (`patient_id`, `submission_time`, `chrom`, `start`, `end`, `gene`, `log2_ratio`, `tissue`,`copy_number`, `create_at`, `last_update_at`) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			// 字符串类型的列
			List<Integer> strColunms = Arrays.asList(1, 3, 6, 8);
			// 整数类型的列
			List<Integer> intColunms = Arrays.asList(2, 4, 5);
			// 浮点型的列
			List<Integer> floatColunms = Arrays.asList(7, 9);
			// 时间型的列
			List<Integer> dateColunms = Arrays.asList(10, 11);

			int startLine = 0;
			int i = 0;

			conn = super.getConnection();
			pstmt = conn.prepareStatement(sql);

			while ((line = br.readLine()) != null) {
				if (i > startLine) {
					String[] rowLine = line.split("\t");
					// String.split drops trailing empty fields, so a line ending in a tab comes up
					// short: "p1\t5\t" splits into 2. The rebuilt line is padded with "\t " to
					// nine fields, so missing strings become a single space and missing numbers
					// become 0. trim also strips any further trailing tabs.
					if (line.endsWith("\t")) {
						String l = line.substring(0, line.lastIndexOf("\t"));
						l = l.trim();
						String[] rowLineRes = l.split("\t");
						StringBuffer sb = new StringBuffer();
						sb.append(l);
						for (int k = 0; k < 9 - rowLineRes.length; k++) {
							sb.append("\t");
							sb.append(" ");
						}
						rowLine = sb.toString().split("\t");
					}

					if (rowLine.length == 9) {
						// j doubles as the 1-based parameter index and stops at 9, so the date
						// list never matches and parameters 10 and 11 are bound after the loop.
						for (int j = 1; j <= rowLine.length; j++) {
							if (strColunms.contains(j)) {
								pstmt.setString(j, rowLine[j - 1]);
							}
							if (intColunms.contains(j)) {
								if (rowLine[j - 1] == null || rowLine[j - 1].trim().equals("")) {
									pstmt.setInt(j, 0);
								} else {
									// parseInt does not trim, so a value like " 12" passes the
									// blank check but throws NumberFormatException, ending the
									// whole run through the catch block.
									pstmt.setInt(j, Integer.parseInt(rowLine[j - 1]));
								}
							}
							if (floatColunms.contains(j)) {
								if (rowLine[j - 1] == null || rowLine[j - 1].trim().equals("")) {
									pstmt.setFloat(j, 0);
								} else {
									pstmt.setFloat(j, Float.parseFloat(rowLine[j - 1]));
								}
							}
							if (dateColunms.contains(j)) {
								if (rowLine[j - 1] == null || rowLine[j - 1].trim().equals("")) {
									pstmt.setString(j, null);
								} else {
									pstmt.setString(j, rowLine[j - 1]);
								}
							}
						}
						pstmt.setString(10, sdf.format(new Date()));
						pstmt.setString(11, sdf.format(new Date()));

						pstmt.addBatch();
					} else {
						System.out.println("第" + i + "行数据缺少字段！");
						logger.info("第" + i + "行数据缺少字段！");
					}
				}
				i++;
				// i counts the skipped first line too, so the first flush holds at most 4999 rows;
				// under JDBC, commit throws if the connection is in auto-commit mode.
				if (i != 0 && i % 5000 == 0) {
					pstmt.executeBatch();
					conn.commit();
					logger.info("成功插入5000条数据！");
					pstmt.clearBatch();
				}
			}// end while
			pstmt.executeBatch();
			conn.commit();
			fis.close();
			br.close();
			System.out.println("SUCCESS!!");
			logger.info("SUCCESS！");
		} catch (Exception e) {
			// Blocks already committed survive the rollback; because the statement is REPLACE, a
			// rerun overwrites rows that match on a key rather than failing.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
					logger.info(e1.getMessage());
				}
			}
			e.printStackTrace();
			System.out.print(e.getMessage());
			logger.info(e.getMessage());
		} finally {
			super.close(conn, pstmt, fis);
		}
	}
}
