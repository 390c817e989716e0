/*
 * Base for the report writers. It holds a structure object and the shared XmlSerializer, and
 * writes one name-value pair as a Result element in the empty namespace.
 */
package app.xmlreport;

import org.xmlpull.v1.XmlSerializer;

import pl.zalravik.db.models.StructureObject;

public abstract class XmlResultWriter
{
    protected StructureObject structureObject;
    protected XmlSerializer serializer;

    public XmlResultWriter(StructureObject structureObject, XmlSerializer serializer)
    {
        this.structureObject = structureObject;
        this.serializer = serializer;
    }

    /**
     * Any exception from the serializer, including an IOException, is printed and swallowed, so
     * the caller goes on to the next result.
     */
    void writeResult(String resultName, String resultValue)
    {
        try
        {
            serializer.startTag("", "Result");
            serializer.attribute("", "name", resultName);
            serializer.text(resultValue);
            serializer.endTag("", "Result");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
