/*
 * Holds two public strings, set once by the constructor.
 */
package app.measure5;

public class TextPair {
    public String first;
    public String second;

    public TextPair(String first, String second, float value) {
        this.first = first;
        this.second = second;
    }
}
