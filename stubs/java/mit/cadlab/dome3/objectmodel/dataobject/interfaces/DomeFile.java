// Stand-in for DOME's file parameter type: DOME itself supplies the real one.
package mit.cadlab.dome3.objectmodel.dataobject.interfaces;

public interface DomeFile
{
	String getFilePath();
}
