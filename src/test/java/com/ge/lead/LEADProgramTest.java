/*
 * Runs the LEAD program with sh, checking that the comma-separated arguments reach the tool, that
 * .gds_work_dir in the working directory holds that directory joined with the GDS name, and that a
 * missing directory gives -99.
 */
package com.ge.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LEADProgramTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsToolWithArgsOnStdinAndReturnsItsOutput() throws Exception
	{
		File dir = tmp.getRoot();
		LEADProgram lead = new LEADProgram();
		lead.inLEADTool = "sh";
		// seq prints 2000 lines that the test expects back joined by spaces; cat sends the marker
		// file to stderr, showing it is written before the tool runs; the shell then exits 3.
		lead.inLEADArgs = "seq 1 2000,cat .gds_work_dir >&2,exit 3";
		lead.inWorkingDir = dir.getPath();
		lead.inGDSName = "gds1";
		lead.inCheckinResults = true;
		lead.execute();

		// For a root of /tmp/junit1 this is "/tmp/junit1/gds1".
		String gdsPath = dir.getPath() + File.separator + "gds1";
		assertEquals(gdsPath, Files.readString(new File(dir, ".gds_work_dir").toPath()).trim());
		assertTrue(lead.outStdOut.startsWith("1 2 3 "));
		assertTrue(lead.outStdOut.endsWith(" 1999 2000"));
		assertEquals(gdsPath, lead.outStdErr);
		assertEquals(3, lead.outExitCode);
		assertEquals(dir.getPath(), lead.outWorkingDir);
		assertEquals("gds1", lead.outGDSName);
		assertTrue(lead.outCheckinResults);
	}

	@Test
	public void missingWorkingDirIsReportedAsFailure()
	{
		LEADProgram lead = new LEADProgram();
		lead.inLEADTool = "sh";
		lead.inWorkingDir = new File(tmp.getRoot(), "missing").getPath();
		lead.execute();

		assertEquals(-99, lead.outExitCode);
	}
}
