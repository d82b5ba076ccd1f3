/*
 * Integration tests that give each loader a temporary tab-separated file and compare the rows it
 * leaves in the database with the input. Each test empties its table with clear, builds the file
 * with write, and runs the loader through load, which captures standard output and waits for the
 * thread. It then reads the table back with rows. The tests share the database, so each one clears
 * its table before loading.
 */
package com.ixdevex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ixdevex.main.GetData;

/**
 * Runs each loader as GetData starts it against the ixdevex_test database. Rows are written
 * and read back with '|' standing for a tab; "now" stands for an import timestamp.
 */
public class LoaderTest {

	/**
	 * A full variant row whose trailing '|' leaves the last field empty; the snv test expects that
	 * field to read back as 0.
	 */
	private static final String SNV = "P1|1|blood|chr7|55259515|T|G|EGFR|missense|NM_005228|21|L858R|p.L858R"
			+ "|c.2573T>G|rs121434568|0.01|0.02|0.35|120|";

	private static File write(String... rows) throws Exception {
		File file = File.createTempFile("load", ".txt");
		file.deleteOnExit();
		List<String> lines = new ArrayList<>();
		for (String row : rows) {
			// Rows are kept in '|' form so they match what rows() returns; each '|' becomes a tab
			// in the file.
			lines.add(row.replace('|', '\t'));
		}
		Files.write(file.toPath(), lines);
		return file;
	}

	/** Runs the loader on its own thread, as GetData does, and returns what it printed. */
	private static String load(Runnable loader) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped before the thread starts, so everything the loader prints reaches
		// the buffer.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Thread thread = new Thread(loader);
			thread.start();
			// join waits for the whole load, so the output and the table are both complete when
			// this returns.
			thread.join();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	private static List<String> rows(String table) throws Exception {
		List<String> rows = new ArrayList<>();
		// Ordering by the first five columns fixes the row order for assertEquals, and needs
		// tables of at least five columns.
		try (Connection conn = new DbUtils().getConnection(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + table + " ORDER BY 1, 2, 3, 4, 5")) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= n; i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				// Only timestamps whose seconds are 00 become now; any other timestamp stays
				// unchanged.
				rows.add(sb.toString().replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00", "now"));
			}
		}
		return rows;
	}

	private static void clear(String table) throws Exception {
		try (Connection conn = new DbUtils().getConnection(); Statement st = conn.createStatement()) {
			st.executeUpdate("DELETE FROM " + table);
			conn.commit();
		}
	}

	@Test
	public void snv() throws Exception {
		clear("pipe_variant_snv");
		assertTrue(load(new VariantSnvThread(write("header", SNV))).contains("SUCCESS!!"));
		// After the file's fields come the 0 from the empty last field and two import timestamps.
		assertEquals(Arrays.asList(SNV + "0|now|now"), rows("pipe_variant_snv"));
	}

	@Test
	public void cnv() throws Exception {
		clear("pipe_variant_cnv");
		String row = "P1|1|chr9|21967751|21995300|CDKN2A|-1.5|tumor|0.5";
		load(new VariantCnvThread(write("header", row)));
		assertEquals(Arrays.asList(row + "|now|now"), rows("pipe_variant_cnv"));
	}

	@Test
	public void fusion() throws Exception {
		clear("pipe_variant_fusion");
		String row = "P1|1|tumor|chr2|chr2|42522656|29446394|+|-|EML4|ALK|NM_019063|NM_004304|6|20|a1|a2|50|500|600"
				+ "|0.1|0.25|0.5";
		load(new VariantFusionThread(write("header", row)));
		assertEquals(Arrays.asList(row + "|now|now"), rows("pipe_variant_fusion"));
	}

	@Test
	public void sampleQc() throws Exception {
		clear("pipe_qc_sample");
		String row = "P1|1|blood|panelA|1200|M|1000.0|50.0|0.45|0.98|0.95|990.0|0.99|980.0|0.98|0.1|0.7|1500.0|1.0|0.99|0.9"
				+ "|0.5|0.001|yes";
		load(new QcSampleThread(write("header", row)));
		assertEquals(Arrays.asList(row + "|now|now"), rows("pipe_qc_sample"));
	}

	@Test
	public void mutationQcStoresRecheckAsYOrN() throws Exception {
		clear("pipe_qc_variant_snv");
		String row = "P1|1|blood|chr7|5525951%d|T|G|EGFR|21|L858R|p.L858R|0.35|120.0|340.0|60.0|60.0|10.0|10.0|35.5|2.5|0.3"
				+ "|100.0|330.0|50.0|50.0|8.0|8.0|35.0|2.0|0.0|";
		// The rows differ only in the position's last digit and end in yes, Y and no; yes and Y
		// are stored as Y, and no as N.
		load(new QcVariantSnvThread(write("header", String.format(row, 1) + "yes", String.format(row, 2) + "Y",
				String.format(row, 3) + "no")));
		assertEquals(Arrays.asList(String.format(row, 1) + "Y|now|now", String.format(row, 2) + "Y|now|now",
				String.format(row, 3) + "N|now|now"), rows("pipe_qc_variant_snv"));
	}

	@Test
	public void chemo() throws Exception {
		clear("mutation_chemo");
		String row = "1|P1|GSTP1|rs1695|AG|lung|1|chr11|67352689|A|G";
		load(new MutationChemoThread(write("header", row)));
		assertEquals(Arrays.asList(row), rows("mutation_chemo"));
	}

	@Test
	public void recheck() throws Exception {
		clear("pipe_recheck");
		String row = "P1|1|blood|chr7|55259515|T|G|EGFR|21.0|L858R|p.L858R|yes";
		load(new VariantRecheckThread(write("header", row)));
		assertEquals(Arrays.asList(row), rows("pipe_recheck"));
	}

	@Test
	public void mutationSnvReadsNoHeader() throws Exception {
		clear("test_mutation_snv");
		String row = "P1|1|chr7|55259515|T|G|EGFR|missense|NM_005228|21|28|L858R|p.L858R|rs121434568|0.01|0.02"
				+ "|blood|0.35|120|1000|2026-11-30 10:00|c.2573T>G|p.Leu858Arg|p.L858R";
		// The file has no header, yet its only line is stored, so this loader reads the first line
		// as data.
		load(new MutationSnvThread(write(row)));
		assertEquals(Arrays.asList(row.replace("2026-11-30 10:00", "now")), rows("test_mutation_snv"));
	}

	@Test
	public void shortRowIsReportedAndSkipped() throws Exception {
		clear("pipe_variant_snv");
		// The three-field line draws a printed message, and only the full row is stored.
		String out = load(new VariantSnvThread(write("header", SNV, "P2|1|blood")));
		assertTrue(out.contains("第2行数据缺少字段！"));
		assertEquals(1, rows("pipe_variant_snv").size());
	}

	@Test
	public void badNumberRollsBackTheChunk() throws Exception {
		clear("pipe_variant_snv");
		// With 'one' in a numeric column, nothing is stored, not even the valid first row.
		String out = load(new VariantSnvThread(write("header", SNV, SNV.replace("P1|1|", "P2|one|"))));
		assertFalse(out.contains("SUCCESS!!"));
		assertEquals(0, rows("pipe_variant_snv").size());
	}

	@Test
	public void secondImportReplacesRows() throws Exception {
		clear("pipe_variant_snv");
		File file = write("header", SNV);
		load(new VariantSnvThread(file));
		// Loading the same file twice still leaves one row.
		load(new VariantSnvThread(file));
		assertEquals(1, rows("pipe_variant_snv").size());
	}

	@Test
	public void commandLineLoadsTheFile() throws Exception {
		clear("pipe_variant_cnv");
		GetData.main(new String[] { "2", write("header", "P9|2|chr1|1|2|G|0.5|blood|2").getAbsolutePath() });
		// main returns before the load ends, so the table is polled every 100 ms for up to 100
		// tries, about ten seconds.
		for (int i = 0; i < 100 && rows("pipe_variant_cnv").isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, rows("pipe_variant_cnv").size());
	}
}
