/*
 * Loads a tab-separated file into `pipe_qc_sample` as a Runnable, skipping the first line as a
 * header. Each later line must yield exactly 24 fields, which are bound by position as string, int
 * or float. Statement parameters 25 and 26 get the current time on every row. Rows are batched,
 * executed and committed every 5000 lines read and once at the end. An exception rolls back the
 * uncommitted rows, then the connection, statement and stream go to the inherited close helper.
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

public class QcSampleThread extends DbUtils implements Runnable {

	private File file;
	private static Logger logger = Logger.getLogger(QcSampleThread.class);

	public QcSampleThread(File file) {
		this.file = file;
	}

	@Override
	public void run() {
		Connection conn = null;
		FileInputStream is = null;
		PreparedStatement pstmt = null;
		// The formatter is created inside run(), so each thread has its own instance. Its minute
		// precision gives rows loaded within the same minute equal timestamps.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			is = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String sql = "REPLACE INTO `pipe_qc_sample` " + "(`patient_id`, `submission_time`, `tissue`, `panel`, `panel_size`, `gender`, `total_reads`, "
					+ "`avg_reads`, `gc_ratio`, `Q20_ratio`, `Q30_ratio`, `mapped_reads`, `mapping_ratio`, `paired_mapping_reads`, "
					+ "`paired_mapping_ratio`, `duplication_ratio`, `targeted_ratio`, `average_sequencing_depth_on_target`, "
					+ "`panel_coverage_ratio_1X`, `panel_coverage_ratio_100X`, `panel_coverage_ratio_1000X`, `panel_coverage_ratio_5000X`,"
					+ "`n_ratio`,`germline_mutation_concordance`, `create_at`, `last_update_at`) "
					+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			List<Integer> strColunms = Arrays.asList(1, 3, 4, 6,24);
			List<Integer> intColunms = Arrays.asList(2, 5);
			// Every position from 7 to 23 is a float, though they are listed out of order. With
			// the string and int lists, this covers file fields 1 to 24 exactly once.
			List<Integer> floatColunms = Arrays.asList(8, 9, 10, 11, 13, 15, 16, 17, 18, 19, 20, 21, 22, 23, 7, 12, 14);
			//建立和更新时间
			List<Integer> dateColunms = Arrays.asList(25, 26);
			String line = null;
			int startLine = 0;
			int i = 0;
			conn = super.getConnection();
			pstmt = conn.prepareStatement(sql);
			while ((line = br.readLine()) != null) {
				// 跳过抬头行
				if (i >startLine) {
					String[] rowLine = line.split("\t");
					if (line.endsWith("\t")) {
						String l = line.substring(0, line.lastIndexOf("\t"));
						l = l.trim();
						String rowLineRes[] = l.split("\t");
						StringBuffer sb = new StringBuffer();
						sb.append(l);
						// Tab-ended lines lose their trailing empties in split, so they are padded
						// back. For example, 20 fields followed by a tab get 4 "\t " pairs, giving
						// 24.
						for (int k = 0; k < 24 - rowLineRes.length; k++) {
							sb.append("\t");
							sb.append(" ");
						}
						rowLine = sb.toString().split("\t");
					}
					// 根据数量分割
					if (rowLine.length == 24) {
						// j stops at 24, the file's field count, so parameters 25 and 26 are not
						// bound here but set from the clock after the loop.
						for (int j = 1; j <= rowLine.length; j++) {
							// string
							if (strColunms.contains(j)) {
								pstmt.setString(j, rowLine[j - 1]);
							}
							// int
							if (intColunms.contains(j)) {
								// A padded " " trims to empty and binds 0; non-numeric text throws
								// and ends the load through the catch block.
								if (rowLine[j - 1] != null && !rowLine[j - 1].trim().equals("")) {
									pstmt.setInt(j, Integer.parseInt(rowLine[j - 1]));
								} else {
									pstmt.setInt(j, 0);
								}

							}
							// float
							if (floatColunms.contains(j)) {
								if (rowLine[j - 1] != null && !rowLine[j - 1].trim().equals("")) {
									// Blank float fields bind 0F, so a missing measurement is
									// stored as zero rather than NULL.
									pstmt.setFloat(j, Float.parseFloat(rowLine[j - 1]));
								} else {
									pstmt.setFloat(j, 0F);
								}

							}
							// datetime
							if (dateColunms.contains(j)) {
								if (rowLine[j - 1] != null && !rowLine[j - 1].trim().equals("")) {
									pstmt.setString(j, rowLine[j - 1]);
								} else {
									pstmt.setString(j, null);
								}

							}
						}
						//创建和更新时间
						pstmt.setString(25, sdf.format(new Date()));
						pstmt.setString(26, sdf.format(new Date()));
						
						// Both timestamps must be set before addBatch, since each batched row
						// takes the current values of all 26 parameters.
						pstmt.addBatch();
					} else {
						System.out.println("第" +i +"行数据缺少字段！");
						logger.info("第" +i +"行数据缺少字段！");
					}
				}
				i++;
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
			// Chunks already committed stay in the table; only the open batch is rolled back.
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
