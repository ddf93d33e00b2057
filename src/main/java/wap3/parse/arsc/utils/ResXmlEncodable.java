/*
 * Contract for values that render themselves as XML attribute or element text.
 */
package wap3.parse.arsc.utils;

public interface ResXmlEncodable {
    public String encodeAsResXmlAttr() throws AndrolibException;
    public String encodeAsResXmlValue() throws AndrolibException;
}
