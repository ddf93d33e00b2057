/*
 * Holds a parsed integer resource value with its raw text and type label, and writes it back as
 * plain decimal for resource XML.
 */
package wap3.parse.arsc.bean;

import wap3.parse.arsc.utils.AndrolibException;

public class ResIntValue extends ResScalarValue {
    protected final int mValue;

    public ResIntValue(int value, String rawValue) {
        // Defaults the type label to integer.
        this(value, rawValue, "integer");
    }

    public ResIntValue(int value, String rawValue, String type) {
        super(type, rawValue);
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    protected String encodeAsResXml() throws AndrolibException {
        return String.valueOf(mValue);
    }
}
