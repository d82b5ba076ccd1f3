/*
 * Loads a tab-separated recheck file into pipe_recheck when run as a Runnable. Each line after the
 * first is split on tabs and padded when it ends in a tab. It must have exactly 12 fields, which
 * are bound by position to a REPLACE statement with no timestamp columns. Rows go into a JDBC
 * batch committed every 5000 lines read and at the end, and uncommitted rows are rolled back on
 * any exception.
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

public class VariantRecheckThread extends DbUtils implements Runnable {
	private File file;
	private static Logger logger = Logger.getLogger(VariantRecheckThread.class);
	
	public VariantRecheckThread(File file) {
		this.file = file;
	}
	
	@Override
	public void run() {
		Connection conn = null;
		FileInputStream fis = null;
		PreparedStatement pstmt = null;
		try{
			fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			// sql语句
			String sql = "REPLACE INTO `pipe_recheck` (`patient_id`, `submission_time`, " +
					"`tissue`, `chrom`, `pos`, `ref`, `alt`, `gene`, `exon`, " + 
					"`mutation`, `protein_change`, `recheck`  ) " + 
					"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			// 字符串类型的列
			List<Integer> strColunms = Arrays.asList(1, 3, 4, 6, 7, 8, 10, 11, 12);
			// 整数类型的列
			List<Integer> intColunms = Arrays.asList(2, 5);
			// 浮点型的列
			List<Integer> floatColunms = Arrays.asList(9);

			int startLine = 0;
			int i = 0;
			
			conn = super.getConnection();
			pstmt = conn.prepareStatement(sql);
			
			while ((line = br.readLine()) != null) {
				if(i>startLine){
					String[] rowLine = line.split("\t");
					// Trailing empty fields vanish in split, so "p1\t3\t" gives 2 fields; padding
					// with "\t " to 12 turns the missing fields into single spaces, bound as " "
					// for strings and 0 for numbers.
					if(line.endsWith("\t")){
						String l = line.substring(0,line.lastIndexOf("\t"));
						l = l.trim();
						String[] rowLineRes = l.split("\t");
						StringBuffer sb = new StringBuffer();
						sb.append(l);
						for(int k=0;k<12-rowLineRes.length;k++){
							sb.append("\t");
							sb.append(" ");
						}
						rowLine = sb.toString().split("\t");
					}
					// 将一行数据拆分成单个字符串数据，放进数组
					if (rowLine.length == 12) {
						// 下标从0开始，sql中的字段从1开始
						for (int j = 1; j <= rowLine.length; j++) {
							// Parameter 9 is bound as a float. Every parameter from 1 to 12
							// must appear in exactly one list, or that parameter stays unbound.
							if (strColunms.contains(j)) {
								pstmt.setString(j, rowLine[j - 1]);
							}
							if (intColunms.contains(j)) {
								if (rowLine[j - 1] == null || rowLine[j - 1].trim().equals("")) {
									pstmt.setInt(j, 0);
								} else {
									// parseInt does not trim, so " 7" throws NumberFormatException
									// and aborts the run, while Float.parseFloat below accepts
									// surrounding whitespace.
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
						}
						pstmt.addBatch();
					}else{
						// Any count other than 12 lands here, including extra fields; the number
						// shown counts data lines from 1.
						System.out.println("第"+i+"行数据缺少字段！");
						logger.info("第"+i+"行数据缺少字段！");
					}
				}
				i++;
				// i includes the skipped first line, so the first commit holds at most 4999 rows.
				if (i != 0 && i % 5000 == 0) {
					pstmt.executeBatch(); // 执行批处理，返回执行结果
					conn.commit();// 事务提交
					logger.info("成功插入5000条数据！");
					pstmt.clearBatch();
				}
			}// end while

			pstmt.executeBatch(); // 执行批处理，返回执行结果
			conn.commit();// 事务提交
			fis.close();
			br.close();
			System.out.println("SUCCESS!!");
			logger.info("SUCCESS！");
		} catch (Exception e) {
			// Blocks committed before the failure stay in the table; REPLACE lets a rerun
			// overwrite them where a key matches.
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
