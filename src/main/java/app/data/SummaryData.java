/*
 * Serializable holder of public counters, index lists, attribute lists, grouped entries and raw
 * bytes, with no logic; callers fill and read its fields directly.
 */
package app.data;

import java.io.Serializable;
import java.util.List;

/**
 * Список сущностей
 */
public class SummaryData implements Serializable {
    public int overrideIndex;
    public int removeEnd;
    public int pageCount;
    public int overrideEntry;
    public int insertIndex;
    public List<SummaryEntry> groups;
    public List<Attributes> items;
    public List<Attributes> extras;
    public List<Integer> indices;
    public byte[] data;
}
