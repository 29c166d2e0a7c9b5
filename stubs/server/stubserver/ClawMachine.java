// Stand-in for the claw machine and the game server that commands it (a device; not rebuilt): it speaks
// util.NettyMessages' line protocol over TCP on 127.0.0.1, port System property "netty.port", for runs and tests.
package stubserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One machine, one player at a time. Each line a client sends is recorded (received()).
 * <ul>
 * <li>CATCH &lt;machineNo&gt; (or QUEUE from a client that is neither playing nor waiting): when the machine is
 * free the client's round starts ("START"); while it is busy the client joins the end of the line and gets
 * "LINE n", n being the number of players ahead of it, the one playing included.</li>
 * <li>QUEUE from a waiting client leaves the line ("CANCEL").</li>
 * <li>MOVE UP|DOWN|LEFT|RIGHT from the playing client counts one move of the claw.</li>
 * <li>STOP from the playing client drops the claw and ends the round. THE RULE: the drop wins ("GET") when
 * the claw was moved at least {@link #WIN_MOVES} times in that round; otherwise the round is lost and
 * nothing is sent. Then the next client in line starts ("START") and the others get their new "LINE n".</li>
 * </ul>
 * A client that disconnects leaves the line, or ends its round with no reply. Other players that are not
 * clients are simulated by busy(n) and next().
 */
public final class ClawMachine {
    public static final int WIN_MOVES = 3;

    private static ClawMachine instance;

    private final List<String> received = new ArrayList<>();
    private final List<Client> line = new ArrayList<>();
    private final List<Client> clients = new ArrayList<>();
    private Client player;
    private int moves;
    private int others;

    private ClawMachine() {
    }

    /** The machine, started once per JVM on 127.0.0.1 and port System property netty.port (default 18090). */
    public static synchronized ClawMachine get() {
        if (instance == null) {
            instance = new ClawMachine();
            instance.start(Integer.getInteger("netty.port", 18090));
        }
        return instance;
    }

    /** Frees the machine, empties the line and the record; connections stay open. */
    public synchronized void reset() {
        received.clear();
        line.clear();
        player = null;
        others = 0;
    }

    /** Every line received so far, in order, e.g. "CATCH 861694033914919", "MOVE UP", "STOP". */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The number of open client connections. */
    public synchronized int clients() {
        return clients.size();
    }

    /** n other players (not clients) hold the machine ahead of every client: one plays, the others wait. */
    public synchronized void busy(int n) {
        others = n;
    }

    /** The other player at the machine finishes: the line moves up by one. */
    public synchronized void next() {
        if (others > 0) {
            others--;
            if (!serveLine()) {
                sendPositions();
            }
        }
    }

    private void start(int port) {
        try {
            ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            daemon(() -> {
                while (true) {
                    try {
                        Client client = new Client(server.accept());
                        synchronized (this) {
                            clients.add(client);
                        }
                        daemon(client::read);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("claw machine cannot listen on " + port, e);
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "claw-machine");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void onLine(Client client, String text) {
        received.add(text);
        String[] parts = text.split(" ");
        switch (parts[0]) {
            case "CATCH":
                join(client);
                break;
            case "QUEUE":
                if (line.remove(client)) {
                    client.send("CANCEL");
                    sendPositions();
                } else {
                    join(client);
                }
                break;
            case "MOVE":
                if (client == player) {
                    moves++;
                }
                break;
            case "STOP":
                if (client == player) {
                    if (moves >= WIN_MOVES) {
                        client.send("GET");
                    }
                    player = null;
                    serveLine();
                }
                break;
            default:
                break;
        }
    }

    private void join(Client client) {
        if (client == player || line.contains(client)) {
            return;
        }
        line.add(client);
        if (!serveLine()) {
            client.send("LINE " + ahead(line.size() - 1));
        }
    }

    /** Starts the first in line when the machine is free; true when it did. */
    private boolean serveLine() {
        if (player != null || others > 0 || line.isEmpty()) {
            return false;
        }
        player = line.remove(0);
        moves = 0;
        player.send("START");
        sendPositions();
        return true;
    }

    private int ahead(int index) {
        return others + (player != null ? 1 : 0) + index;
    }

    private void sendPositions() {
        for (int i = 0; i < line.size(); i++) {
            line.get(i).send("LINE " + ahead(i));
        }
    }

    private synchronized void onClosed(Client client) {
        clients.remove(client);
        line.remove(client);
        if (client == player) {
            player = null;
        }
        if (!serveLine()) {
            sendPositions();
        }
    }

    private final class Client {
        private final Socket socket;
        private final OutputStream out;

        Client(Socket socket) throws Exception {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void read() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String text;
                while ((text = in.readLine()) != null) {
                    onLine(this, text.trim());
                }
            } catch (Exception ignored) {
                // a closed connection ends the client
            }
            onClosed(this);
        }

        void send(String text) {
            try {
                out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception ignored) {
                // the reader notices the closed connection
            }
        }
    }
}
