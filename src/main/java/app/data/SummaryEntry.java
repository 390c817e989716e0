package app.data;

import java.io.Serializable;
import java.util.List;

/**
 * Одиночная сущность
 */
public class SummaryEntry implements Serializable {
    public List<Attributes> values;
    /**
     * The leaf page holding the entries, and the number of entry words on it.
     */
    public int page;
    public int count;
}
