/*
 * Stand-in for the MEO set-top box's remote-control port, the one that
 * com.fenvolia.automeo.util.MeoSocketClient talks to (port 8082). It is a plain line server on
 * 127.0.0.1: on each connection (any number, one thread each) it sends "hello"; then for each
 * line "key=<n>" (n an integer) it prints "key <n>" and answers "ok", and for any other line it
 * prints "bad line: <line>" and answers "error". Lines end in "\n" both ways (the client reads
 * with BufferedReader.readLine and writes with PrintWriter.println).
 *
 * Run: java stubs/meobox/MeoBox.java [port] [keys-file]
 * Default port 8082. When a keys file is named (second argument or -Dmeobox.keys=<file>), each
 * key received is also appended to it, one per line.
 */
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MeoBox {
    private static String keysFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        keysFile = args.length > 1 ? args[1] : System.getProperty("meobox.keys");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("meobox listening on 127.0.0.1:" + port);
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            out.print("hello\n");
            out.flush();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.matches("key=-?\\d+")) {
                    String key = line.substring(4);
                    System.out.println("key " + key);
                    System.out.flush();
                    saveKey(key);
                    out.print("ok\n");
                } else {
                    System.out.println("bad line: " + line);
                    System.out.flush();
                    out.print("error\n");
                }
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("connection error: " + e.getMessage());
            System.out.flush();
        }
    }

    private static synchronized void saveKey(String key) throws IOException {
        if (keysFile == null) return;
        try (Writer writer = new FileWriter(keysFile, StandardCharsets.UTF_8, true)) {
            writer.write(key + "\n");
        }
    }
}
