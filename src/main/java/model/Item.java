package model;

import java.util.HashMap;
import java.util.Map;

import app.data.Attribute;

/**
 * One measurement record read from a memory bank: its attributes by tag code, its measurement type
 * and, for meters that stream, its sample blob.
 */
public class Item {
    public Map<Integer, Attribute> attributes = new HashMap<>();
    public int type;
    public ByteBlob blob;
}
