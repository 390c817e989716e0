package app.measure4;

import app.results.ConfigItem;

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
