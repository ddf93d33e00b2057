/*
 * Contract for values that write themselves into res/values XML for a given resource.
 */
package wap3.parse.arsc.utils;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import wap3.parse.arsc.bean.ResResource;

public interface ResValuesXmlSerializable {
    public void serializeToResValuesXml(XmlSerializer serializer, ResResource res)
            throws IOException, AndrolibException;
}
