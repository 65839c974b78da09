package com.ge.lead;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface;

/**
 * DOME plugin that drives the solver through a list file instead of command line parameters. Any
 * exception sets outExitCode to -99 and leaves outWorkDir unchanged.
 */
public class TacomaRunner implements JarModelPluginInterface
{
	protected boolean debugOn = true; //If debugOn == true then messages will be written to stdout.
	protected boolean isLoaded = false;
	
	
	//We ignore all of the command line parameters and just use the file
	protected final String lstFileName = "tacomaDOMERun.lst";
	protected final String lstFileCmd = "@filelist";
	/**
	 * Twelve %s slots, filled in field order from grid_in to cut_te. This is Fortran namelist
	 * syntax, closed by "/".
	 */
	protected String lstFileFormatWithUG = "&file\n" + 
									"  grid_in   = \"%s\"\n" +
									"  flow_in   = \"%s\"\n" +
									"  pars_in   = \"%s\"\n" +
									"  flow_out  = \"%s\"\n" +
									"  stat_out  = \"%s\"\n" +
									"  log_out   = \"%s\"\n" +
									"  uagr_in   = \"%s\"\n" +
									"  uanim_out = \"%s\"\n" +
									"  ssm_out   = \"%s\"\n" +
									"  summ_out   = \"%s\"\n" +
									"  cut_le    = \"%s\"\n" +
									"  cut_te    = \"%s\"\n" +
									"/";
	
	/**
	 * Seven slots. The uagr_in, uanim_out, ssm_out, cut_le and cut_te fields are left out.
	 */
	protected String lstFileFormatNoUG = "&file\n" + 
									"  grid_in   = \"%s\"\n" +
									"  flow_in   = \"%s\"\n" +
									"  pars_in   = \"%s\"\n" +
									"  flow_out  = \"%s\"\n" +
									"  stat_out  = \"%s\"\n" +
									"  log_out   = \"%s\"\n" +
									"  summ_out   = \"%s\"\n" +
									"/";
	
	//
	//  Primary inputs
	//  These are the input variables that users normally set.
	public String inWorkDir = "/home/jdoe/tacoma_test/af1";
	public String version = "/software/tacoma/linux-x86_64/tacoma64s";
	public String grid_in = "g1.hgr";  //Default to af1 test data
	public String flow_in = "g1.hfl";
	public String pars_in = "g1.par";
	public String flow_out = "g1_test.hfl";
	public String stat_out = "g1_test.sta";
	public String log_out = "g1_test.log";
	public String uagr_in = null;
	public String uanim_out = null;
	public String ssm_out = null;
	public String summ_out = "g1.sum";
	public String cut_le = null;
	public String cut_te = null;
	
	
	
	//
	// Primary outputs
	// These are the output variables that users normally get.
	public String outWorkDir = "/home/jdoe/tacoma_test/af1";
	public String outStdOut = null;
	public String outStdErr = null;
	public int outExitCode = 0;
	

	public TacomaRunner()
	{
		
		isLoaded = true;
	}

	/* (non-Javadoc)
	 * @see mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface#execute()
	 */
	@Override
	public void execute()
	{
		
		try {

				Process pr = TacomaSetup();
				
				outExitCode = TacomaRun(pr);
				
				TacomaTearDown();

		} catch (Exception exc) {
			exc.printStackTrace();
			outExitCode = -99;
		}
		
	}
	
	private void TacomaTearDown() {
		//
		// If we've gotten here, then we at least ran and don't have to worry about trying to notify users of errors
		//
		outWorkDir = inWorkDir;
		
	}

	private int TacomaRun(Process p) throws IOException, InterruptedException {
		DebugOut("In LEADToolRun");
    	
    	int ret = 0;
    	OutputStream out = p.getOutputStream();
    	StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "Err:");            
        StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "Out:");
        
        // kick them off
        errorGobbler.start();
        outputGobbler.start();
        
        final String endl = "\n";
	    //Send run command to the process
        out.write(lstFileCmd.getBytes());
        out.write(endl.getBytes());
	    //Send file lst file 
        out.write(lstFileName.getBytes());
        out.write(endl.getBytes());
        
	    // Closing stdin after the two lines gives the solver end of input.
	    out.flush();
	    out.close();
	    
		

	    DebugOut("Sent Args");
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


	private Process TacomaSetup() throws IOException {
		DebugOut("In TacomaSetup");
		
		// version holds the path of the executable that is run.
		ProcessBuilder rt = new ProcessBuilder(version);
		rt.directory(new File(inWorkDir));
		
		final String slash = System.getProperty("file.separator");
		//Place File LEADTool looks for so it knows what to do.
		
		FileWriter outFile = new FileWriter(inWorkDir + slash + lstFileName);
	    PrintWriter out = new PrintWriter(outFile);
	    // A null or empty uagr_in selects the short form. In the long form, a null field such as
	    // uanim_out is printed as the text null.
	    if ((uagr_in == null) || (uagr_in.length() == 0)) {
	    	out.println(String.format(lstFileFormatNoUG, grid_in, flow_in, pars_in, flow_out, stat_out, log_out, summ_out));
	    } else {
	    	out.println(String.format(lstFileFormatWithUG, grid_in, flow_in, pars_in, flow_out, stat_out, log_out,  
	    								uagr_in, uanim_out, ssm_out, summ_out, cut_le, cut_te));
	    }
	  //Close the output stream
	    out.close();
	    outFile.close();
	    
	    // The list file is closed before the solver starts, so its whole contents are on disk when
	    // read.
	    return rt.start();
	}


	   private void DebugOut(String msg)
	   {
		 if (debugOn)
		 {
			 String outStr = String.format("TacomaRunner: %s",msg);
			 System.out.println(outStr);
		 }
	   }

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

}
