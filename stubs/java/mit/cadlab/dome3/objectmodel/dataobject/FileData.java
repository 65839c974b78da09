// Stand-in for DOME's file parameter: a DomeFile for one path. DOME itself supplies the real one.
package mit.cadlab.dome3.objectmodel.dataobject;

import mit.cadlab.dome3.objectmodel.dataobject.interfaces.DomeFile;

public class FileData implements DomeFile
{
	private final String filePath;

	public FileData(String filePath)
	{
		this.filePath = filePath;
	}

	public String getFilePath()
	{
		return filePath;
	}
}
