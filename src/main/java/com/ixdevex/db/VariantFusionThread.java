/*
 * Loads a tab-separated fusion file into pipe_variant_fusion when run as a Runnable. Each line
 * after the first is split on tabs and padded when it ends in a tab. It must then have exactly 23
 * fields, which are bound by position, with parameters 24 and 25 set to the current time. Rows are
 * batched and committed every 5000 lines read and at the end, and any exception rolls back the
 * open batch and stops the run.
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

public class VariantFusionThread extends DbUtils implements Runnable {
	private File file;
	private static Logger logger = Logger.getLogger(VariantFusionThread.class);
	
	public VariantFusionThread(File file) {
		
		this.file = file;
	}
	
	@Override
	public void run() {
		Connection conn = null;
		FileInputStream fis = null;
		PreparedStatement pstmt = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try{
			fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			// sql语句
			String sql = "REPLACE INTO `pipe_variant_fusion` (`patient_id`, `submission_time`, " + 
					"`tissue`, `chrom`, `chrom2`, `pos`, `pos2`, " + 
					"`strand`, `strand2`, `gene`, `gene2`, `transcript`, " + 
					"`transcript2`, `exon`, `exon2`, `anno`, `anno2`, `reads`, " + 
					"`depth1`, `depth2`, `freq`, `freq1`, `freq2`, " + 
					"`create_at`, `last_update_at`) " + 
					"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			// 字符串类型的列
			List<Integer> strColunms = Arrays.asList(1, 3, 4, 5, 8, 9, 10, 11, 12, 13, 16, 17, 14, 15);
			// 整数类型的列
			List<Integer> intColunms = Arrays.asList(2, 6, 7, 18, 19, 20);
			// 浮点型的列
			List<Integer> floatColunms = Arrays.asList(21, 22, 23);
			//时间型的列
			List<Integer> dateColunms = Arrays.asList(24, 25);

			int startLine = 0;
			int i = 0;
			
			conn = super.getConnection();
			pstmt = conn.prepareStatement(sql);
			
			while ((line = br.readLine()) != null) {
				if(i>startLine){
					String[] rowLine = line.split("\t");
					// split discards trailing empty strings, so "a\tb\t" yields 2 fields; padding
					// with "\t " up to 23 fills the other 21 with a single space, which the int
					// and float branches read as 0.
					if(line.endsWith("\t")){
						String l = line.substring(0,line.lastIndexOf("\t"));
						l = l.trim();
						String[] rowLineRes = l.split("\t");
						StringBuffer sb = new StringBuffer();
						sb.append(l);
						for(int k=0;k<23-rowLineRes.length;k++){
							sb.append("\t");
							sb.append(" ");
						}
						rowLine = sb.toString().split("\t");
					}
					// 将一行数据拆分成单个字符串数据，放进数组
					if (rowLine.length == 23) {
						// 下标从0开始，sql中的字段从1开始
						for (int j = 1; j <= rowLine.length; j++) {
							// Every index from 1 to 23 appears in exactly one of the string, int
							// and float lists, so each field is bound once; 14 and 15 are listed
							// last but still count as strings.
							if (strColunms.contains(j)) {
								pstmt.setString(j, rowLine[j - 1]);
							}
							if (intColunms.contains(j)) {
								if (rowLine[j - 1] == null || rowLine[j - 1].trim().equals("")) {
									pstmt.setInt(j, 0);
								} else {
									// A value with spaces around it passes the blank check, but
									// parseInt rejects it and the run aborts.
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
							// j never exceeds 23, so this branch is never taken; parameters 24 and
							// 25 are set below instead.
							if (dateColunms.contains(j)) {
								if (rowLine[j - 1] == null || rowLine[j - 1].trim().equals("")) {
									pstmt.setString(j, null);
								} else {
									pstmt.setString(j, rowLine[j - 1]);
								}
							}
						}
						pstmt.setString(24, sdf.format(new Date()));
						pstmt.setString(25, sdf.format(new Date()));
						pstmt.addBatch();
					}else{
						// Also reached for lines with more than 23 fields; the number printed
						// counts data lines from 1.
						System.out.println("第"+i+"行数据缺少字段！");
						logger.info("第"+i+"行数据缺少字段！");
					}
				}
				i++;
				// Counts every line read, header included, so the first commit covers at most 4999
				// rows.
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
			// Only rows since the last commit are undone; earlier blocks remain, and REPLACE lets
			// a rerun overwrite rows with the same key.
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
