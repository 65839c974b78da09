// Stand-in for DOME's plug-in interface: DOME itself supplies the real one when it loads the jar.
package mit.cadlab.dome3.plugin.javajar;

public interface JarModelPluginInterface
{
	void execute();

	boolean isLoaded();
}
