/*
 * Checks GetData's command-line replies to help, missing, unknown and absent-file input, and how
 * getPath resolves a path against a workspace directory.
 */
package com.ixdevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class GetDataTest {

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// main runs on this thread, and its replies are captured before System.out is
			// restored.
			GetData.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void commandLineAnswersBadInput() throws Exception {
		assertTrue(run("-h").contains("'1' is snv mutation data;"));
		assertTrue(run().startsWith("Missing parameter!"));
		assertTrue(run("1", "/no/such/dir/snv.txt").startsWith("file not found!"));
		// An existing file is used, so the reply reflects only the unknown option x.
		File file = File.createTempFile("snv", ".txt");
		file.deleteOnExit();
		assertTrue(run("x", file.getAbsolutePath()).startsWith("Incorrect Parameters!"));
	}

	@Test
	public void getPathResolvesAgainstTheWorkspace() {
		assertEquals("/data/snv.txt", GetData.getPath("/data/snv.txt", "/home/u/work"));
		assertEquals("/home/u/work/snv.txt", GetData.getPath("./snv.txt", "/home/u/work"));
		// From /home/u/work, ../.. climbs to /home before a/snv.txt is added.
		assertEquals("/home/a/snv.txt", GetData.getPath("../../a/snv.txt", "/home/u/work"));
		assertEquals("/home/u/work/snv.txt", GetData.getPath("snv.txt", "/home/u/work"));
	}
}
