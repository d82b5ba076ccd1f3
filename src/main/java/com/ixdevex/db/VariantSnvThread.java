/*
 * Loads a tab-separated SNV file into pipe_variant_snv when run as a Runnable. run drops the first
 * line, splits each later line on tabs and pads lines that end in a tab. A line must have exactly
 * 20 fields, which are bound by position, and parameters 21 and 22 are filled with the current
 * time before the row is batched. The batch is committed every 5000 lines read and after the last
 * line, and any exception rolls back uncommitted rows.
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
 * SNV信息分析
 * 
 */
public class VariantSnvThread extends DbUtils implements Runnable {
	private File file;
	private static Logger logger = Logger.getLogger(VariantSnvThread.class);
	
	public VariantSnvThread(File file) {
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
			String sql = "REPLACE INTO `pipe_variant_snv` (`patient_id`, `submission_time`, `tissue`, `chrom`, `pos`, "
					+ "`ref`, `alt`, `gene`, `types`, `transcript`, `exon`, "
					+ "`mutation`, `protein_change`, `mutation_c`, `dbsnp`, `pop_mut_freq_eas`, "
					+ "`pop_mut_freq_eur`, `frequency`, `reads`, `depth`, `create_at`, `last_update_at`) "
					+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			// 字符串类型的列
			List<Integer> strColunms = Arrays.asList(1, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17);
			// 整数类型的列
			List<Integer> intColunms = Arrays.asList(2, 5, 19, 20);
			// 浮点型的列
			List<Integer> floatColunms = Arrays.asList(18);
			// 时间型的列
			List<Integer> dateColunms = Arrays.asList(21, 22);

			int startLine = 0;
			int i = 0;

			conn = super.getConnection();
			pstmt = conn.prepareStatement(sql);

			while ((line = br.readLine()) != null) {
				if(i>startLine){
					String[] rowLine = line.split("\t");
					// Because split omits trailing empty strings, "p1\t3\t" gives 2 fields; the
					// rebuilt line adds "\t " until 20 exist, so missing strings become a single
					// space and missing numbers 0.
					if(line.endsWith("\t")){
						String l = line.substring(0,line.lastIndexOf("\t"));
						l = l.trim();
						String[] rowLineRes = l.split("\t");
						StringBuffer sb = new StringBuffer();
						sb.append(l);
						for(int k=0;k<20-rowLineRes.length;k++){
							sb.append("\t");
							sb.append(" ");
						}
						rowLine = sb.toString().split("\t");
					}
					// 将一行数据拆分成单个字符串数据，放进数组
					if (rowLine.length == 20) {
						// 下标从0开始，sql中的字段从1开始
						for (int j = 1; j <= rowLine.length; j++) {
							// Indexes 1 to 20 each sit in exactly one of the string, int and float
							// lists, so every field is bound once.
							if (strColunms.contains(j)) {
								pstmt.setString(j, rowLine[j - 1]);
							}
							if (intColunms.contains(j)) {
								if (rowLine[j - 1] == null || rowLine[j - 1].trim().equals("")) {
									pstmt.setInt(j, 0);
								} else {
									// parseInt does not trim, so a value like " 40" in pos, reads
									// or depth passes the blank check but fails and aborts the
									// run.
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
							// j stops at 20, so this branch never runs; 21 and 22 are bound after
							// the loop.
							if (dateColunms.contains(j)) {
								if (rowLine[j - 1] == null || rowLine[j - 1].trim().equals("")) {
									pstmt.setString(j, null);
								} else {
									pstmt.setString(j, rowLine[j - 1]);
								}
							}
						}
						pstmt.setString(21, sdf.format(new Date()));
						pstmt.setString(22, sdf.format(new Date()));
						pstmt.addBatch();
					}else{
						// Lines with more or fewer than 20 fields are skipped; the number counts
						// data lines from 1.
						System.out.println("第"+i+"行数据缺少字段！");
						logger.info("第"+i+"行数据缺少字段！");
					}
				}
				i++;
				// i counts the skipped first line too, so the first commit carries at most 4999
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
			// Rows committed before the failure stay in the table; REPLACE lets a rerun overwrite
			// rows with the same key.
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
