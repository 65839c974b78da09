package com.ge.lead;

import java.io.File;
import java.io.IOException;

import mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface;

/**
 * DOME plugin that runs one batch job. outExitCode holds the child's exit code, or -99 if any step
 * threw.
 */
public class AnsysRunner implements JarModelPluginInterface
{
	protected boolean debugOn = true;	//If debugOn == true then messages will be written to stdout.
	protected boolean isLoaded = false;
	
	
	//
	//  Primary inputs
	//  These are the input variables that users normally set.
	public String inWorkingDir = "/home/jdoe/ansys_test/sys";
	public String version = "12.0";
	public String input_file = "";
	public int numProcessors = 1;
	
	//
	// Primary outputs
	// These are the output variables that users normally get.
	//
	public int outExitCode = 0;

	
	
	
	
	public AnsysRunner()
	{
		/*************************************************************************
		   *
		   * DO NOT DELETE OR MODIFY THE FOLLOWING LINE.
		   * It enables DOME to properly load and execute model at run time.
		   *
		   ************************************************************************/

		isLoaded = true;
		
	}
	
	public void execute()
	{
	/*************************************************************************
	   *
	   * DO NOT DELETE OR CHANGE THE METHOD NAME.
	   * This method is called by DOME to execute model.
	   *
	   ************************************************************************/
		
		try {
			Process pr = AnsysSetup();
			
			outExitCode = AnsysRun(pr);
			
			AnsysTearDown();
			
		} catch (Exception exc) {
			exc.printStackTrace();
			// -99 marks a failure in this wrapper rather than an exit code from the child process.
			outExitCode = -99;
		}
		
	}
	
	private Process AnsysSetup() throws IOException {
		DebugOut("In TacomaSetup");
		
		// version is used as the program to run. With numProcessors 4 the arguments are "-b -np 4
		// -i" followed by input_file.
		ProcessBuilder rt = new ProcessBuilder(version, "-b", "-np", String.valueOf(numProcessors), "-i", input_file);
		rt.directory(new File(inWorkingDir));
		
		return rt.start();
	}
	
	
	private int AnsysRun(Process pr) throws InterruptedException, IOException {
		int ret = 0;
		// Closing the child's stdin at once means it reads end of input instead of waiting for
		// more.
		pr.getOutputStream().close();
		StreamGobbler errorGobbler = new StreamGobbler(pr.getErrorStream(), "Err:");
		StreamGobbler outputGobbler = new StreamGobbler(pr.getInputStream(), "Out:");
		// Both readers start before waitFor, since an unread pipe can fill and block the child.
		errorGobbler.start();
		outputGobbler.start();
		ret = pr.waitFor();
		// Waits for both readers to end so all output is consumed before returning.
		errorGobbler.join();
		outputGobbler.join();
		return ret;
		
	}
	
	
	private void AnsysTearDown() {
		
		
	}
	
	
	 private void DebugOut(String msg)
	   {
		 if (debugOn)
		 {
			 String outStr = String.format("TacomaRun: %s",msg);
			 System.out.println(outStr);
		 }
	   }

	public boolean isLoaded() {
		return isLoaded;
	}


	
	
}
