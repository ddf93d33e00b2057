/*
 * Immutable triple of resource spec, configuration qualifiers and value.
 */
package wap3.parse.arsc.bean;

/**
 * The value of a resource in one configuration (qualifiers such as "-night", "" for the default).
 */
public class ResResource {
	private final ResResSpec mResSpec;
	private final String mQualifiers;
	private final ResValue mValue;

	public ResResource(ResResSpec spec, String qualifiers, ResValue value) {
		mResSpec = spec;
		mQualifiers = qualifiers;
		mValue = value;
	}

	public ResResSpec getResSpec() {
		return mResSpec;
	}

	public String getFilePath() {
		// Type "color", qualifiers "-night" and name "accent" give "color-night/accent".
		return mResSpec.getType().getName() + mQualifiers + "/" + mResSpec.getName();
	}

	public ResValue getValue() {
		return mValue;
	}
}
