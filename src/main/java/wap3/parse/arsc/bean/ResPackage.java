/*
 * Groups a package's resources into values files keyed by their path, kept in the order the paths
 * were first requested.
 */
package wap3.parse.arsc.bean;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A package of a resource table with its values files.
 */
public class ResPackage {
	private final Map<String, ResValuesFile> mValuesFiles = new LinkedHashMap<String, ResValuesFile>();

	/**
	 * The values file for a type in a configuration, created on first use.
	 */
	public ResValuesFile getValuesFile(ResType type, String qualifiers) {
		// Type "color" with qualifiers "-night" maps to "values-night/colors.xml"; the same path
		// always returns the same file, so resources of one type and configuration accumulate
		// there.
		String path = "values" + qualifiers + "/" + type.getName() + "s.xml";
		ResValuesFile file = mValuesFiles.get(path);
		if (file == null) {
			file = new ResValuesFile();
			mValuesFiles.put(path, file);
		}
		return file;
	}

	public Collection<ResValuesFile> listValuesFiles() {
		// A live view of the map's values, in first-use order.
		return mValuesFiles.values();
	}
}
