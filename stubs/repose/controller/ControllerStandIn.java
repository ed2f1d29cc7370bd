/*
 * Stand-in for the Repose controller's WiFi side (its access point answers on 192.168.4.1:50).
 * It listens on loopback. To the first frame of a connection ('*'? payload CRC-16 '#') it answers
 * "OK" when CrcUtil's CRC checks and "ER" when not; given speeds, it then sends six 14-byte report
 * frames carrying them in tenths, big-endian, at bytes 5-6, 7-8 and 9-10. It prints each frame it gets.
 *
 * java -cp target/classes repose.controller.ControllerStandIn PORT [SPEED1,SPEED2,SPEED3]
 */
package repose.controller;

import com.solrolin.reposeours.util.CrcUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControllerStandIn {
    private final ServerSocket server;
    private final double[] speeds;
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();

    public ControllerStandIn(int port, double[] speeds) throws IOException {
        this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.speeds = speeds;
    }

    public static void main(String[] args) throws IOException {
        double[] speeds = null;
        if (args.length > 1) {
            speeds = Arrays.stream(args[1].split(",")).mapToDouble(Double::parseDouble).toArray();
        }
        ControllerStandIn controller = new ControllerStandIn(Integer.parseInt(args[0]), speeds);
        System.out.println("controller stand-in on 127.0.0.1:" + controller.getPort());
        controller.serve();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The first frame of each connection so far. */
    public List<byte[]> getFrames() {
        return frames;
    }

    public ControllerStandIn start() {
        Thread thread = new Thread(this::serve, "controller-stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> {
                    try (Socket s = socket) {
                        handle(s);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        socket.setSoTimeout(300);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        byte[] frame = null;
        while (frame == null) {
            int n;
            try {
                n = in.read(chunk);
            } catch (SocketTimeoutException e) {
                n = 0;
            }
            if (n > 0) {
                got.write(chunk, 0, n);
                frame = firstFrame(got.toByteArray());
            } else if (got.size() > 0) {
                break;
            } else if (n < 0) {
                return;
            }
        }
        boolean ok = frame != null;
        byte[] received = ok ? frame : got.toByteArray();
        frames.add(received);
        System.out.println((ok ? "frame " : "bad frame ") + hex(received));
        out.write(ok ? new byte[]{'O', 'K'} : new byte[]{'E', 'R'});
        if (ok && speeds != null) {
            for (int i = 0; i < 6; i++) {
                out.write(report());
            }
        }
        out.flush();
        socket.shutdownOutput();
        try {
            while (in.read(chunk) >= 0) {
                // wait until the app closes its side
            }
        } catch (IOException e) {
            // the app's socket went away
        }
    }

    /** The bytes up to the first '#' whose frame's CRC checks, or null. */
    static byte[] firstFrame(byte[] data) {
        for (int end = 0; end < data.length; end++) {
            if (data[end] != '#') {
                continue;
            }
            int start = data[0] == '*' ? 1 : 0;
            if (end - start >= 2) {
                byte[] payload = Arrays.copyOfRange(data, start, end - 2);
                if (Arrays.equals(CrcUtil.setParamCRC(payload), Arrays.copyOfRange(data, start, end))) {
                    return Arrays.copyOf(data, end + 1);
                }
            }
        }
        return null;
    }

    private byte[] report() {
        byte[] body = new byte[10];
        for (int i = 0; i < 3; i++) {
            int tenths = (int) Math.round(speeds[i] * 10);
            body[4 + i * 2] = (byte) (tenths >> 8);
            body[5 + i * 2] = (byte) tenths;
        }
        return CrcUtil.concatAll(new byte[]{'*'}, CrcUtil.setParamCRC(body), new byte[]{'#'});
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x ", b & 0xFF));
        }
        return sb.toString().trim();
    }
}
