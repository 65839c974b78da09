// Example host doing DOME's part, since DOME itself is not here: creates the plug-in class named by the
// first argument, sets its public fields from name=value arguments, checks isLoaded(), calls execute()
// and prints each public out field as "name = value".
import java.lang.reflect.Field;

import mit.cadlab.dome3.objectmodel.dataobject.FileData;
import mit.cadlab.dome3.objectmodel.dataobject.interfaces.DomeFile;
import mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface;

public class DomeHost
{
	public static void main(String[] args) throws Exception
	{
		JarModelPluginInterface model = (JarModelPluginInterface) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			Field field;
			try {
				field = model.getClass().getField(pair[0]);
			} catch (NoSuchFieldException exc) {
				System.err.println("Unknown field: " + pair[0]);
				System.exit(1);
				return;
			}
			Class<?> type = field.getType();
			field.set(model, type == int.class ? Integer.valueOf(pair[1])
					: type == boolean.class ? Boolean.valueOf(pair[1])
					: type == DomeFile.class ? new FileData(pair[1]) : pair[1]);
		}
		if (!model.isLoaded()) {
			System.err.println("Model not loaded: " + args[0]);
			System.exit(1);
		}
		model.execute();
		for (Field field : model.getClass().getFields()) {
			if (field.getName().startsWith("out")) {
				Object value = field.get(model);
				System.out.println(field.getName() + " = " + (value instanceof DomeFile ? ((DomeFile) value).getFilePath() : value));
			}
		}
	}
}
