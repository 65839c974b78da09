package com.ge.lead;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface;

/**
 * DOME plugin that runs LEADTool once in inWorkingDir. Any exception sets outExitCode to -99 and
 * skips LEADToolTearDown, so the outputs keep their earlier values.
 */
public class LEADProgram implements JarModelPluginInterface
{
    protected boolean debugOn = true; //If debugOn == true then messages will be written to stdout.
    protected boolean isLoaded = false;

    //
    //  Primary inputs
    //  These are the input variables that users normally set.
    public String inLEADTool = "turbga";
    public String inLEADArgs = "arg1, arg2";
    public String inWorkingDir = "C:\\Data\\GDS";
    public String inGDSName = "gds";
    public boolean inCheckinResults = false;

    //
    // Primary outputs
    // These are the output variables that users normally get.
    public String outWorkingDir = "C:\\Data\\GDS";
    public String outGDSName = "gds";
    public boolean outCheckinResults = false;

    public String outStdOut = null;

    public String outStdErr = null;
    public int outExitCode = 0;



    public LEADProgram()
    {
    /*************************************************************************
       *
       * DO NOT DELETE OR MODIFY THE FOLLOWING LINE.
       * It enables DOME to properly load and execute model at run time.
       *
       ************************************************************************/

        isLoaded = true;
    }

    /*
    Description of fields used for calling the LEADTool

    inLEADTool - the command to run LEADTool
    inLEADArgs - comma separated lines written to LEADTool's stdin
     */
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
        try {
            Process pr = LEADToolSetup();
            outExitCode = LEADToolRun(pr);
            LEADToolTearDown();
        } catch (Exception exc) {
            exc.printStackTrace();
            outExitCode = -99;
        }


    }
    /**
     * Reached only after setup and the run have thrown nothing.
     */
    private void LEADToolTearDown()
    {
        //Pass the inputs through to the outputs
        outWorkingDir = inWorkingDir;
        outGDSName = inGDSName;
        outCheckinResults = inCheckinResults;
    }

    //Clean out a stream's extra output
    private String CleanStream(InputStream is) throws IOException
    {
    	String ret = "";
    	
    	InputStreamReader isr = new InputStreamReader(is);
    	BufferedReader br = new BufferedReader(isr);
    	String line;
    	// ready() ends the loop as soon as no data is buffered, so the result can stop before the
    	// stream does. Lines are joined with no separator.
    	while ((br.ready()) && ((line = br.readLine()) != null)) {
    		DebugOut(line);
    		ret += line;
    	}
    	return ret;
    	
    }


    
    private int LEADToolRun(final Process p) throws InterruptedException, IOException
    {
    	
    	DebugOut("In LEADToolRun");
    	
    	int ret = 0;
    	// The readers start before stdin is written, so the tool can print while the arguments are
    	// still being sent.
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
	    	// Each comma-separated piece becomes one stdin line, with its spaces kept. The default
	    	// "arg1, arg2" sends "arg1" and " arg2".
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
    	outStdOut = outputGobbler.getOutput().replace("\n", " ");
    	outStdErr = errorGobbler.getOutput().replace("\n", " ");
	    
	    DebugOut("Cleaned Outs again");
	    //Don't worry if LEADTool leaves the server with a zombie process
	    p.destroy();
	    
    	return ret;
    }


    private Process LEADToolSetup() throws IOException
    {
    	DebugOut("In LEADToolSetup");
    	
    	// The whole inLEADTool string is the program name. It is not split, so any arguments would
    	// be read as part of the file name.
    	ProcessBuilder rt = new ProcessBuilder(inLEADTool);
    	rt.directory(new File(inWorkingDir));
    	//Place File LEADTool looks for so it knows what to do.
    	final String slash = System.getProperty("file.separator");
    	
    	// Written before start() because the tool reads this file from its working directory.
    	FileWriter outFile = new FileWriter(inWorkingDir + slash + ".gds_work_dir");
        PrintWriter out = new PrintWriter(outFile);
        
        // Holds the full path. With the defaults this is C:\Data\GDS\gds.
        out.println(inWorkingDir + slash + inGDSName);

      //Close the output stream
        out.close();
        outFile.close();
    	
    	return rt.start();
    	
    }



	   private void DebugOut(String msg)
	   {
		 if (debugOn)
		 {
			 String outStr = String.format("LEADTool: %s",msg);
			 System.out.println(outStr);
		 }
	   }

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

}
