/*
 * Immutable type and name pair; ARSCDecoder creates one per type id and entry index and shares it
 * across the ResResource of every configuration.
 */
package wap3.parse.arsc.bean;

/**
 * A resource name of a type, shared by its values in every configuration.
 */
public class ResResSpec {
	private final ResType mType;
	private final String mName;

	public ResResSpec(ResType type, String name) {
		mType = type;
		mName = name;
	}

	public ResType getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}
}
