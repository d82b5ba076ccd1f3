/*
 * Loads a tab-separated file into the `mutation_chemo` table as a Runnable, skipping the first
 * line as a header. Each later line that yields exactly 11 fields is bound by position and added
 * to one JDBC batch. The batch is executed and committed every 5000 lines read and once at the
 * end. Any exception rolls back the uncommitted rows, and the connection, statement and stream are
 * then handed to the inherited close helper.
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

public class MutationChemoThread extends DbUtils implements Runnable {

	private File file;
	private static Logger logger = Logger.getLogger(MutationChemoThread.class);

	public MutationChemoThread(File file) {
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
			// REPLACE INTO is MySQL's insert-or-overwrite form, so a row whose primary or unique
			// key already exists replaces the stored row.
			String sql = "REPLACE INTO `mutation_chemo` "
					+ "(`no`, `pid`, `gene`, `locus`, `detection_result`, `cancer_type`, `submission_times`,`chrom`, `pos`, `ref`, `alt`) "
					+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			//列序号 1-no,2-pid,3-gene,4-locus,5-detection_result,6-cancer_type,7-submission_times,8-chrom,9-pos,10-ref,11-alt
			List<Integer> strColunms = Arrays.asList(1,2,3,4,5,6,8,10,11);
			// Positions are 1-based and serve as both the field number (array index j-1) and the
			// parameter index; together the two lists cover 1 to 11.
			List<Integer> intColunms = Arrays.asList(7, 9);
			String line = null;
			int startLine = 0;
			int i = 0;
			conn = super.getConnection();
			pstmt = conn.prepareStatement(sql);
			while ((line = br.readLine()) != null) {
				// 判断是否从index = 1开始
				if(i > startLine){
					String [] rowLine = line.split("\t");
					// split drops trailing empty fields, so a tab-ended line is cut at its last
					// tab, trimmed and padded with "\t " pairs up to 11. For example, 9 fields
					// plus a tab give 11, the last two being a single space.
					if(line.endsWith("\t")){
						String l = line.substring(0,line.lastIndexOf("\t"));
						l=l.trim();
						String rowLineRes[] = l.split("\t");
						StringBuffer sb = new StringBuffer();
						sb.append(l);
						for (int k = 0; k < 11 - rowLineRes.length; k++) {
							sb.append("\t");
							sb.append(" ");
						}
						rowLine = sb.toString().split("\t");
					}
					// 根据数量分割
					if (rowLine.length == 11) {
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
						}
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
			// Only rows since the last commit are undone; chunks already committed stay in the
			// table.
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
