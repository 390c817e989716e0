/*
 * Turns arrays of strings into delimited text lines and writes them through a PrintWriter wrapped
 * around the caller's Writer. Each non-null field is wrapped in the quote character, and quote and
 * escape characters inside it are prefixed with the escape character. Each line then ends with the
 * configured terminator. close flushes the printer, then closes the printer and the writer.
 */
package app.csv;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class CsvWriter implements Closeable {
    private Writer writer;
    private PrintWriter printer;

    private char separator;
    private char quoteChar;
    private char escapeChar;
    private String lineEnd;

    /**
     * The shorter constructors chain down to the five-argument one, defaulting to a comma
     * separator, double-quote quote and escape characters, and a newline line end.
     */
    public CsvWriter(Writer writer) {
        this(writer, ',');
    }

    public CsvWriter(Writer writer, char separator) {
        this(writer, separator, '"');
    }

    public CsvWriter(Writer writer, char separator, char quoteChar) {
        this(writer, separator, quoteChar, '"');
    }

    public CsvWriter(Writer writer, char separator, char quoteChar, char escapeChar) {
        this(writer, separator, quoteChar, escapeChar, "\n");
    }

    public CsvWriter(Writer writer, char separator, char quoteChar, char escapeChar, String lineEnd) {
        this.writer = writer;
        this.printer = new PrintWriter(writer);
        this.separator = separator;
        this.quoteChar = quoteChar;
        this.escapeChar = escapeChar;
        this.lineEnd = lineEnd;
    }

    /**
     * Only quote and escape characters trigger escaping; a field holding the separator or a
     * newline is passed through unchanged.
     */
    private boolean needsEscaping(String str) {
        return (str.indexOf(quoteChar) != -1 || str.indexOf(escapeChar) != -1);
    }

    public void flush() {
        printer.flush();
    }

    /**
     * Doubles each quote or escape character by prefixing the escape character, so with the
     * defaults a"b becomes a""b; a '\0' escape character turns prefixing off.
     */
    protected StringBuilder escape(String str) {
        StringBuilder sb = new StringBuilder(128);
        for (int j = 0; j < str.length(); j++) {
            char nextChar = str.charAt(j);
            if (escapeChar != '\0' && nextChar == quoteChar) {
                sb.append(escapeChar).append(nextChar);
            } else if (escapeChar != '\0' && nextChar == escapeChar) {
                sb.append(escapeChar).append(nextChar);
            } else {
                sb.append(nextChar);
            }
        }
        return sb;
    }

    @Override
    public void close() throws IOException {
        flush();
        printer.close();
        writer.close();
    }

    /**
     * A null array writes nothing, not even a line end, while an empty array writes only the line
     * end.
     */
    public void writeNext(String... nextLine) {
        if (nextLine == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(128);
        for (int i = 0; i < nextLine.length; i++) {

            // The separator goes before every element but the first, even a null one, so column
            // positions stay fixed: {"a", null, "b"} gives "a",,"b".
            if (i != 0) {
                sb.append(separator);
            }

            String nextElement = nextLine[i];
            if (nextElement == null) {
                continue;
            }
            // A '\0' quote character turns quoting off.
            if (quoteChar != '\0') {
                sb.append(quoteChar);
            }

            sb.append(needsEscaping(nextElement) ? escape(nextElement) : nextElement);
            if (quoteChar != '\0') {
                sb.append(quoteChar);
            }

        }

        // The whole line is built first, so the printer receives it in one write call.
        sb.append(lineEnd);
        printer.write(sb.toString());
    }
}
