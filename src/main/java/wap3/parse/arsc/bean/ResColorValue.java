/*
 * Colour value whose XML form is the 32-bit int as eight lowercase hex digits, alpha first:
 * 0xff336699 gives "#ff336699", and an RGB value with no alpha byte, 0x336699, gives "#00336699".
 */
package wap3.parse.arsc.bean;

/**
 * Colour resource value (any of the ARGB/RGB data types), encoded as #aarrggbb.
 */
public class ResColorValue extends ResIntValue {

	public ResColorValue(int value, String rawValue) {
		super(value, rawValue, "color");
	}

	@Override
	protected String encodeAsResXml() {
		return String.format("#%08x", mValue);
	}
}
