package com.ge.lead;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mit.cadlab.dome3.objectmodel.dataobject.FileData;
import mit.cadlab.dome3.objectmodel.dataobject.interfaces.DomeFile;
import mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface;

import org.omg.CORBA.portable.ApplicationException;

/**
 * DOME plugin meant to be chained. A nonzero inExitCode from an earlier stage skips the run and
 * passes that code on, along with that stage's stdout and stderr.
 */
public class GDSRunner implements JarModelPluginInterface
{
	protected boolean debugOn = true; //If debugOn == true then messages will be written to stdout.
	protected boolean isLoaded = false;
	
	
	//
	//  Primary inputs
	//  These are the input variables that users normally set.
	public String inLEADTool = "";
	public String inLEADArgs = "";
	public DomeFile inDataFile = null;
	public String inWorkingDir = null;
	public String inRemoteDisplay = null;
	public String inGDSName = "";
	public String inStdOut = "";
	public String inStdErr = "";
	public int inExitCode = 0;
	
	//
	// Primary outputs
	// These are the output variables that users normally get.
	public DomeFile outDataFile = null;
	public String outWorkingDir = null;
	public String outRemoteDisplay = null;
	public String outGDSName = "";
	public String outStdOut = null;
	public String outStdErr = null;
	public int outExitCode = 0;
	
	
	
	public GDSRunner() {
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
		
		//
		// In a try block so that we catch any exceptions in the execution
		// and report them in the stdErr stream.
		try {
			if (inExitCode == 0) {	//make sure we don't try and run if someone else already FAILED!
				Process pr = GDSRunnerSetup();
				outExitCode = GDSRunnerRun(pr);
				if (inDataFile != null) {
					ZipDataPackage();
				}
			} else {
				outExitCode = inExitCode;
				outStdErr = inStdErr;
				outStdOut = inStdOut;
			}
		} catch (Exception exc) {
			DebugOut(exc.toString());
			// On an exception, outStdErr becomes the upstream text plus the exception, replacing
			// anything captured from this run.
			outStdErr = inStdErr + exc.toString();
			outExitCode = -99;
		} finally {
			try {
				// Runs on every path, so the pass-through outputs are set even when setup or the
				// run throws.
				GDSRunnerTearDown();
			} catch (IOException ex) {
				DebugOut(ex.toString());
				outStdErr = inStdErr + ex.toString();
			}
		}
		
	}
	
	private Process GDSRunnerSetup() throws IOException, ApplicationException {
		DebugOut("In GDSRunnerSetup");
		
		// Must come first: it fills in a default inWorkingDir when none is given, and every later
		// step uses that path.
		if (!CreateWorkingDir()) {
			throw new ApplicationException("Unable to create working directory" + inWorkingDir, null);
		}
		// Unpacks before the tool starts, so the tool sees the input files in its working
		// directory.
		ExtractDataPackage();
		
		
		
		// Splitting on single spaces turns "turbga -x" into two arguments. Two spaces in a row
		// give an empty argument.
		final List<String> cmdArgs = Arrays.asList(inLEADTool.split(" ")); 
		
		ProcessBuilder rt = new ProcessBuilder(cmdArgs);
		rt.directory(new File(inWorkingDir));
		//Place File LEADTool looks for so it knows what to do.
		
		ConfigureGSet(rt);
		
		SetRemoteDisplay(rt);
		
		return rt.start();
	
	}
	
	/**
	 * Sets the values that tell where the GDS remote display should be 
	 * @param rt		The Java process we are going to run the LEADTool in
	 */
	private void SetRemoteDisplay(ProcessBuilder rt) {
		// A null value leaves the DISPLAY inherited from this JVM. environment() belongs to this
		// builder, so the change reaches only the child.
		if (inRemoteDisplay != null) {
			Map<String, String> penv = rt.environment();
			penv.put("DISPLAY", inRemoteDisplay);
		}
	}

	private void ExtractDataPackage() throws IOException {
		if (inDataFile != null) {
			String ostr = inDataFile.getFilePath();
			DebugOut(ostr);
			
			ZipUtil.unzip(new File(ostr), new File(inWorkingDir));
		}
	}
	
	private boolean CreateWorkingDir() throws IOException {
		boolean success = true;
		if (inWorkingDir == null || inWorkingDir.length() == 0) {
			// Default when no directory is given: TEMP, then the separator, then "GDSRunnerData".
			inWorkingDir = System.getenv("TEMP") +System.getProperty("file.separator") + "GDSRunnerData";
		}
		
		File wf = new File(inWorkingDir);
		if (!wf.exists()) {
			
			// Only a failed mkdirs makes setup throw. An existing directory counts as success even
			// if it still holds files from an earlier run.
			success = wf.mkdirs();
			
		} 
		
		return success;
	}

	private void ConfigureGSet(ProcessBuilder rt) throws IOException {
		final String slash = System.getProperty("file.separator");
		
		// The tool reads this file from its working directory, so it must be written before
		// start(). It holds only inGDSName and replaces any earlier content.
		FileWriter outFile = new FileWriter(inWorkingDir + slash + ".gds_work_dir");
	    PrintWriter out = new PrintWriter(outFile);
	    
	    out.println(inGDSName);

	  //Close the output stream
	    out.close();
	    outFile.close();
		
	}

	private void GDSRunnerTearDown() throws IOException {
		
		outWorkingDir = inWorkingDir;
		outRemoteDisplay = inRemoteDisplay;
		outGDSName = inGDSName;
		
	}

	
	/**
	 * ZipDataPackage - 
	 *    Zips the working directory into an archive named after the inDataFile path
	 *    with ".out.zip" appended, and sets outDataFile to that archive
	 */
	private void ZipDataPackage() throws IOException {
		if (outExitCode == 0) { //only do this if everything worked right

			// For example, an input at /data/run.zip yields /data/run.zip.out.zip, holding the
			// whole working directory.
			ZipUtil.zip(new File(inWorkingDir), new File(inDataFile.getFilePath() + ".out.zip"));
			
			outDataFile = new FileData(inDataFile.getFilePath() + ".out.zip");
		}
	}

	private int GDSRunnerRun(final Process p)
									throws InterruptedException, IOException 
	{
		
		DebugOut("In GDSRunnerRun");
		
		// Returned if anything below throws. The exception text is then appended to inStdErr.
		int ret = -99;
		try {
			OutputStream out = p.getOutputStream();
			StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "Err:");            
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "Out:");
			
		    // kick them off
		    errorGobbler.start();
		    outputGobbler.start();
		    
		    final String endl = "\n";
		    
			//
		    //Send all of the arguments to LEADTool
		    //IMPORTANT!  This assumes that all of the commands to turbga come from it's stdin!
		    for (final String arg: inLEADArgs.split(",")) {
		    	// Each comma-separated piece is one stdin line, with its spaces kept: "a, b" sends
		    	// "a" and " b". An empty inLEADArgs still sends one empty line.
		    	out.write(arg.getBytes());
		    	out.write(endl.getBytes());
		    	out.flush();
		    }
		    // Closing stdin after the last line gives the tool end of input.
		    out.close();
		    DebugOut("Send Args");
		    
		
		    	//Wait for the process to complete
		    	ret = p.waitFor();
		    DebugOut("Done Waiting");
		    	//Clean out the two output streams
		    outStdOut = inStdOut + outputGobbler.getOutput().replace("\n", "<br>");
		    // Output is appended to the upstream text, with each newline turned into <br>: "a\nb"
		    // becomes "a<br>b".
		    outStdErr = inStdErr + errorGobbler.getOutput().replace("\n", "<br>");
		    
		    DebugOut("Cleaned Outs again");
		    //Don't worry if LEADTool leaves the server with a zombie process
		    p.destroy();
		    return ret;
		    
		} catch (final Exception ex) {
			outStdErr = inStdErr + ex.toString();
		}
		
		return ret;
	}

	
	   private void DebugOut(String msg)
	   {
		 if (debugOn)
		 {
			 String outStr = String.format(this.getClass().toString() +": %s",msg);
			 System.out.println(outStr);
		 }
	   }

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}
	
	
}
