// Stand-in for the meter device (the phone's RFCOMM socket to it), see README.
package standin.meter;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A BluetoothSocket to a stand-in meter: connect() reaches the meter (it fails when the meter is
 * off or the service is not its one), the streams are the link's two directions. Sockets to other
 * devices keep Robolectric's behaviour.
 */
@Implements(BluetoothSocket.class)
public class MeterSocketShadow extends ShadowBluetoothSocket {

    private StandInMeter meter;
    private boolean serviceMatches;
    private volatile StandInMeter.Link link;

    static BluetoothSocket create(StandInMeter meter, boolean serviceMatches) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        MeterSocketShadow shadow = Shadow.extract(socket);
        shadow.meter = meter;
        shadow.serviceMatches = serviceMatches;
        return socket;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (meter == null) {
            super.connect();
            return;
        }
        if (!serviceMatches) {
            throw new IOException("service discovery failed");
        }
        link = meter.accept();
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        if (meter == null) {
            return super.getInputStream();
        }
        return link == null ? null : link.appIn;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        if (meter == null) {
            return super.getOutputStream();
        }
        return link == null ? null : link.appOut;
    }

    @Implementation
    @Override
    protected boolean isConnected() {
        if (meter == null) {
            return super.isConnected();
        }
        return link != null && !link.toApp.isClosed();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (meter == null) {
            super.close();
            return;
        }
        if (link != null) {
            link.close();
        }
    }
}
