/*
 * Exercises the GDS runner with sh as its tool, where the tests expect each comma-separated entry
 * of inLEADArgs to run as a shell line in the working directory and stdout lines to come back
 * joined with "<br>". A given data zip is expected to be unpacked into the working directory and
 * the directory packed to "<data>.out.zip" afterwards; the other tests cover a run without a
 * package, a failed earlier run passed through, and a working directory that cannot be made.
 */
package com.ge.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import mit.cadlab.dome3.objectmodel.dataobject.FileData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDSRunnerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GDSRunner gds = new GDSRunner();
	private File workDir;

	@Before
	public void setUp()
	{
		// workDir is not created here; the runner is expected to make it, and the pass-through
		// test checks it stays absent.
		workDir = new File(tmp.getRoot(), "work");
		gds.inWorkingDir = workDir.getPath();
		gds.inLEADTool = "sh";
		gds.inGDSName = "gds1";
	}

	@Test
	public void unpacksDataPackageRunsToolAndPacksWorkingDir() throws Exception
	{
		File data = tmp.newFile("data.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(data))) {
			zos.putNextEntry(new ZipEntry("in/blade.txt"));
			zos.write("blade 7\n".getBytes());
		}
		gds.inDataFile = new FileData(data.getPath());
		gds.inRemoteDisplay = "host:5";
		// The first line prints "blade 7", the second sends the same text to result.txt and prints
		// nothing, and the third prints DISPLAY, expected to be set from inRemoteDisplay, giving
		// "blade 7<br>host:5".
		gds.inLEADArgs = "cat in/blade.txt,cat in/blade.txt > result.txt,echo $DISPLAY";
		gds.execute();

		assertEquals(0, gds.outExitCode);
		assertEquals("blade 7<br>host:5", gds.outStdOut);
		assertEquals("", gds.outStdErr);
		assertEquals("gds1", Files.readString(new File(workDir, ".gds_work_dir").toPath()).trim());
		assertEquals(data.getPath() + ".out.zip", gds.outDataFile.getFilePath());
		try (ZipFile zip = new ZipFile(gds.outDataFile.getFilePath())) {
			List<String> names = Collections.list(zip.entries()).stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
			// Names are sorted so entry order does not matter; ".gds_work_dir" comes first since
			// '.' sorts before letters.
			assertEquals(List.of(".gds_work_dir", "in/blade.txt", "result.txt"), names);
			assertEquals("blade 7\n", new String(zip.getInputStream(zip.getEntry("result.txt")).readAllBytes()));
		}
		assertEquals(gds.inWorkingDir, gds.outWorkingDir);
		assertEquals("host:5", gds.outRemoteDisplay);
		assertEquals("gds1", gds.outGDSName);
	}

	@Test
	public void runWithoutDataPackagePacksNothing()
	{
		// "exit 2" ends the shell after one output line, so stdout is just "done" with no "<br>"
		// and the code is 2.
		gds.inLEADArgs = "echo done,exit 2";
		gds.execute();

		assertEquals(2, gds.outExitCode);
		assertEquals("done", gds.outStdOut);
		assertEquals("", gds.outStdErr);
		assertNull(gds.outDataFile);
	}

	@Test
	public void failedEarlierRunIsPassedThroughWithoutRunning()
	{
		// A nonzero incoming exit code is expected to make the runner copy the earlier results to
		// its outputs without running anything.
		gds.inExitCode = 5;
		gds.inStdOut = "earlier out";
		gds.inStdErr = "earlier err";
		gds.execute();

		assertEquals(5, gds.outExitCode);
		assertEquals("earlier out", gds.outStdOut);
		assertEquals("earlier err", gds.outStdErr);
		assertFalse(workDir.exists());
	}

	@Test
	public void workingDirThatCannotBeMadeRunsNoTool() throws Exception
	{
		// The parent of this path is a plain file, so the directory cannot be created.
		gds.inWorkingDir = new File(tmp.newFile("plain"), "work").getPath();
		gds.execute();

		assertEquals(-99, gds.outExitCode);
		assertNull(gds.outStdOut);
		assertNotNull(gds.outStdErr);
		assertTrue(gds.outStdErr, gds.outStdErr.contains("ApplicationException"));
	}
}
