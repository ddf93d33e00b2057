/*
 * Holds just a type name, which ARSCDecoder takes from the package's type string pool.
 */
package wap3.parse.arsc.bean;

/**
 * A resource type of a package (color, string, layout...).
 */
public class ResType {
	private final String mName;

	public ResType(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
