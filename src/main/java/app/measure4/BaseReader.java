/*
 * A reader that adds nothing to the parent's output, so its result holds only the timestamp
 * attribute.
 */
package app.measure4;

import app.data.ConfigItem;

public class BaseReader extends MeasureReader {

    public BaseReader(byte[] data) {
        super(data);
    }

    @Override
    public ConfigItem buildResult() {
        super.buildResult();
        return result;
    }

}
