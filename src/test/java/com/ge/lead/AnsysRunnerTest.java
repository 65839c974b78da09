/*
 * Checks the Ansys runner against a small shell script that writes its arguments to args.txt in
 * the directory it runs in and exits 6, so the test can read back the command line, the working
 * directory and the exit code.
 */
package com.ge.lead;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnsysRunnerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsAnsysInBatchModeAndReturnsItsExitCode() throws Exception
	{
		File tool = tmp.newFile("ansys.sh");
		// "$*" joins all arguments with spaces; args.txt is read from dir, so the test expects the
		// script to run with dir as its working directory.
		Files.writeString(tool.toPath(), "echo \"$*\" > args.txt\nexit 6\n");
		tool.setExecutable(true);
		File dir = tmp.newFolder("sys");
		AnsysRunner ansys = new AnsysRunner();
		ansys.version = tool.getPath();
		ansys.inWorkingDir = dir.getPath();
		ansys.input_file = "model.inp";
		ansys.numProcessors = 2;
		ansys.execute();

		// trim drops the newline echo adds after the arguments.
		assertEquals("-b -np 2 -i model.inp", Files.readString(new File(dir, "args.txt").toPath()).trim());
		assertEquals(6, ansys.outExitCode);
	}

	@Test
	public void missingWorkingDirIsReportedAsFailure()
	{
		AnsysRunner ansys = new AnsysRunner();
		ansys.version = "sh";
		ansys.inWorkingDir = new File(tmp.getRoot(), "missing").getPath();
		ansys.execute();

		assertEquals(-99, ansys.outExitCode);
	}
}
