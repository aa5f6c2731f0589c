// Stand-in for the shop's network label/receipt printers and cash drawer (raw TCP on 127.0.0.1).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shop's network devices: the label printer, the receipt printer and the cash drawer.
 * Not a printer: it listens on 127.0.0.1, accepts the raw TCP connections the app opens (SYS/BAR_IP, SYS/DEV)
 * and keeps every connection's bytes, so a run can read what the device would have printed or done.
 */
public class DeviceStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final List<byte[]> received = new ArrayList<>();

    public DeviceStandIn() throws IOException {
        this(0);
    }

    /** On a given port, for a device the app knows by its port (the cash drawer: SYS/BAR_IP 7 = 9600 or 9100). */
    public DeviceStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "device-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                s.setSoTimeout(3000);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                try {
                    while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                } catch (IOException timeout) {
                    // the app may keep the socket open; what arrived so far counts
                }
                synchronized (received) {
                    received.add(buf.toByteArray());
                    received.notifyAll();
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The connections' data so far, waiting up to millis for at least count of them. */
    public List<byte[]> received(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (received) {
            while (received.size() < count && System.currentTimeMillis() < end) received.wait(100);
            return new ArrayList<>(received);
        }
    }

    /** All data received so far, decoded as the app encodes its print text (Big5). */
    public String text() {
        StringBuilder sb = new StringBuilder();
        synchronized (received) {
            for (byte[] b : received) sb.append(new String(b, java.nio.charset.Charset.forName("Big5")));
        }
        return sb.toString();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
