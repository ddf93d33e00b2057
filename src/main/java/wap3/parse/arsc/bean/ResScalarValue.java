/*
 * Base for scalar values with two XML forms: the attribute form prefers the raw text when one was
 * kept, and the value form always calls the subclass encoder. ARSCDecoder builds its colour values
 * with a null raw value, so for those both forms give the encoded string.
 */
package wap3.parse.arsc.bean;

import wap3.parse.arsc.utils.AndrolibException;
import wap3.parse.arsc.utils.ResXmlEncodable;

/**
 * A simple (non-bag) resource value of a given type, encoded for resource XML by its subclass.
 */
public abstract class ResScalarValue extends ResValue implements ResXmlEncodable {
	protected final String mType;
	protected final String mRawValue;

	protected ResScalarValue(String type, String rawValue) {
		mType = type;
		mRawValue = rawValue;
	}

	public String encodeAsResXmlAttr() throws AndrolibException {
		return mRawValue != null ? mRawValue : encodeAsResXml();
	}

	public String encodeAsResXmlValue() throws AndrolibException {
		return encodeAsResXml();
	}

	protected abstract String encodeAsResXml() throws AndrolibException;
}
