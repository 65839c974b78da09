/*
 * Drives the Tacoma runner with a shell script that reads two lines from stdin, echoes them,
 * writes "warn" to stderr and exits 4. The tests check the tacomaDOMERun.lst file the runner
 * writes into inWorkDir with and without uagr_in, and the -99 code for a missing directory.
 */
package com.ge.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TacomaRunnerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TacomaRunner tacoma = new TacomaRunner();

	@Before
	public void setUp() throws Exception
	{
		File tool = tmp.newFile("tacoma.sh");
		// Both lines read are echoed joined by a space, so the stdout assertion shows what the
		// runner wrote to the tool's stdin.
		Files.writeString(tool.toPath(), "read cmd\nread lst\necho \"$cmd $lst\"\necho warn >&2\nexit 4\n");
		tool.setExecutable(true);
		tacoma.version = tool.getPath();
		tacoma.inWorkDir = tmp.newFolder("af1").getPath();
	}

	private String listFile() throws Exception
	{
		// Read fresh on each call, after execute has written it.
		return Files.readString(new File(tacoma.inWorkDir, "tacomaDOMERun.lst").toPath());
	}

	@Test
	public void writesListWithoutUGAndReadsItOnStdin() throws Exception
	{
		// With uagr_in empty the list is expected to hold no uagr_in entry while grid_in is still
		// named.
		tacoma.uagr_in = "";
		tacoma.execute();

		assertTrue(listFile().contains("grid_in   = \"g1.hgr\""));
		assertFalse(listFile().contains("uagr_in"));
		assertEquals("@filelist tacomaDOMERun.lst", tacoma.outStdOut);
		assertEquals("warn", tacoma.outStdErr);
		assertEquals(4, tacoma.outExitCode);
		assertEquals(tacoma.inWorkDir, tacoma.outWorkDir);
	}

	@Test
	public void writesUGEntriesWhenUagrInIsGiven() throws Exception
	{
		tacoma.uagr_in = "g1.agr";
		tacoma.cut_le = "le.cut";
		tacoma.execute();

		// The padding after each key differs, so each assertion matches its exact spacing.
		assertTrue(listFile().contains("uagr_in   = \"g1.agr\""));
		assertTrue(listFile().contains("cut_le    = \"le.cut\""));
		assertTrue(listFile().contains("summ_out   = \"g1.sum\""));
	}

	@Test
	public void missingWorkDirIsReportedAsFailure()
	{
		tacoma.inWorkDir = new File(tmp.getRoot(), "missing").getPath();
		tacoma.execute();

		assertEquals(-99, tacoma.outExitCode);
	}
}
