/*
 * Loads a tab-separated file into the `test_mutation_snv` table as a Runnable. No header is
 * skipped, so every line is treated as data. Each line must yield exactly 24 fields, which are
 * bound by position as string, int, float or date text. The batch is executed and committed every
 * 5000 lines and once at the end. An exception rolls back the uncommitted rows before the
 * connection, statement and stream go to the inherited close helper.
 */
package com.ixdevex.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class MutationSnvThread extends DbUtils implements Runnable {

	private File file;
	private static Logger logger = Logger.getLogger(MutationSnvThread.class);

	public MutationSnvThread(File file) {
		this.file = file;
	}

	@Override
	public void run() {
		Connection conn = null;
		FileInputStream is = null;
		PreparedStatement pstmt = null;
		try {
			is = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String sql = "REPLACE INTO `test_mutation_snv`" + " (`patient_id`, `submission_time`, `chrom`, `pos`, `ref`, `alt`, "
					+ "`gene`, `types`, `transcript`, `exon`, `exon_count`, `mutation`, `protein_change`, "
					+ "`dbsnp`, `pop_mut_freq_eas`, `pop_mut_freq_eur`, `tissue`, `frequency`, `reads`, "
					+ "`depth`, `report_time`, `mutation_c`, `mutation_p`, `mutation_p3`) "
					+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			// These are raw lists, but contains(j) still matches because j is autoboxed to an
			// Integer. Together the four lists name each position from 1 to 24 once, and each
			// position is both a field number and a parameter index.
			List strColunms = Arrays.asList(1, 3, 5, 6, 7, 8, 9, 12, 13, 14, 17, 22, 23, 24);
			List intColunms = Arrays.asList(2, 4, 10, 11, 19, 20);
			List floatColunms = Arrays.asList(15, 16, 18);
			List dateColunms = Arrays.asList(21);
			String line = null;
			int i = 0;
			// A value of -1 makes i > startLine true from i = 0, so the first line is loaded like
			// the others.
			int startLine = -1;
			conn = super.getConnection();
			pstmt = conn.prepareStatement(sql);
			while ((line = br.readLine()) != null) {
				if (i > startLine) {
					String[] rowLine = line.split("\t");
					if (line.endsWith("\t")) {
						String l = line.substring(0, line.lastIndexOf("\t"));
						l = l.trim();
						String rowLineRes[] = l.split("\t");
						StringBuffer sb = new StringBuffer();
						sb.append(l);
						// Because split drops trailing empties, tab-ended lines are rebuilt. For
						// example, 22 fields followed by a tab get 2 "\t " pairs, giving 24 fields
						// whose last two hold a single space.
						for (int k = 0; k < 24 - rowLineRes.length; k++) {
							sb.append("\t");
							sb.append(" ");
						}
						rowLine = sb.toString().split("\t");
					}
					// 根据数量分割
					if (rowLine.length == 24) {
						for (int j = 1; j <= rowLine.length; j++) {
							// string
							if (strColunms.contains(j)) {
								pstmt.setString(j, rowLine[j - 1]);
							}
							// int
							if (intColunms.contains(j)) {
								if (rowLine[j - 1] != null && !rowLine[j - 1].trim().equals("")) {
									pstmt.setInt(j, Integer.parseInt(rowLine[j - 1]));
								} else {
									pstmt.setInt(j, 0);
								}

							}
							// float
							if (floatColunms.contains(j)) {
								// A blank or padded field binds 0F, while non-numeric text makes
								// parseFloat throw and aborts the rest of the load.
								if (rowLine[j - 1] != null && !rowLine[j - 1].trim().equals("")) {
									pstmt.setFloat(j, Float.parseFloat(rowLine[j - 1]));
								} else {
									pstmt.setFloat(j, 0F);
								}

							}
							// dateTime
							if (dateColunms.contains(j)) {
								// Column 21 is sent as text for the database to convert, and a
								// blank value binds SQL NULL.
								if (rowLine[j - 1] != null && !rowLine[j - 1].trim().equals("")) {
									pstmt.setString(j, rowLine[j - 1]);
								} else {
									pstmt.setString(j, null);
								}

							}
						}
						pstmt.addBatch();
					} else {
						System.out.println("第" +i +"行数据缺少字段！");
						logger.info("第" +i +"行数据缺少字段！");
					}
				}
				i++;
				// The line counter includes skipped lines, so each flush covers up to 5000 rows.
				if (i != 0 && i % 5000 == 0) {
					pstmt.executeBatch();
					conn.commit();
					logger.info("成功插入5000条数据！");
					pstmt.clearBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
			is.close();
			br.close();
			System.out.println("SUCCESS!!");
			logger.info("SUCCESS！");
		} catch (Exception e) {
			// Rollback reaches only rows added since the last commit.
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
			super.close(conn, pstmt, is);
		}
	}

}
