package com.ge.lead;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

//Reads a process's stream to its end, echoing each line to stdout behind its type and keeping it
public class StreamGobbler extends Thread
{
	private final InputStream is;
	private final String type;
	private final List<String> lines = new ArrayList<String>();

	public StreamGobbler(InputStream is, String type)
	{
		this.is = is;
		this.type = type;
	}

	@Override
	public void run()
	{
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				System.out.println(type + " " + line);
				lines.add(line);
			}
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	//The lines read, joined with "\n", once the whole stream has been read
	public String getOutput() throws InterruptedException
	{
		// Waits for run() to end, which also makes the list safe to read here. On a thread never
		// started it returns at once and gives an empty string.
		join();
		return String.join("\n", lines);
	}
}
