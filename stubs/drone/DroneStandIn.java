// Stand-in for the drone, a device: it takes the app's GPS reports on 127.0.0.1:8090, prints each
// decoded, and sends its mode byte (1 alt, 2 position, 4 follow) to 127.0.0.1:8091 every 500 ms.
import java.net.*;
import java.nio.*;

public class DroneStandIn {

    public static void main(String[] args) throws Exception {
        InetAddress host = InetAddress.getLoopbackAddress();
        DatagramSocket socket = new DatagramSocket(8090, host);
        byte[] mode = {Byte.parseByte(args[0])};
        new Thread(() -> {
            try {
                while (true) {
                    socket.send(new DatagramPacket(mode, 1, host, 8091));
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        while (true) {
            socket.receive(packet);
            ByteBuffer f = ByteBuffer.wrap(packet.getData()).order(ByteOrder.LITTLE_ENDIAN);
            System.out.printf("lat %.7f lon %.7f acc %d alt %d speed %d sv %d pdop %.1f fix %d%n",
                    f.getInt() / 1e7, f.getInt() / 1e7, f.getInt(), f.getInt(), f.getInt(), f.get(), f.getShort() / 10.0, f.get());
        }
    }
}
