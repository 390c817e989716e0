package app.data;

import java.io.Serializable;
import java.util.List;

/**
 * Одиночная сущность
 */
public class SummaryEntry implements Serializable {
    public List<Attributes> values;
    /**
     * start and end are not checked against each other here.
     */
    public int start;
    public int end;
}
