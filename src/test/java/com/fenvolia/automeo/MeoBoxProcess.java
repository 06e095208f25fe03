/*
 * Starts the box as a separate JVM that runs stubs/meobox/MeoBox.java with port 8082 and a temp
 * file path, and waits until the port accepts connections. Tests read the keys back as the lines
 * of that file and empty it between tests. close() kills the process and deletes the file.
 */
package com.fenvolia.automeo;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs the MEO box stand-in (stubs/meobox) on 127.0.0.1:8082 and reads the keys it got. */
final class MeoBoxProcess implements AutoCloseable {
    private final Process process;
    private final File keys;

    private MeoBoxProcess(Process process, File keys) {
        this.process = process;
        this.keys = keys;
    }

    static MeoBoxProcess start() throws Exception {
        // The child process gets this file's path as its second argument, and keys() reads the
        // same file.
        File keys = File.createTempFile("meobox", ".keys");
        // Uses the JVM that runs the tests, which launches the single source file directly.
        String java = System.getProperty("java.home") + "/bin/java";
        Process process = new ProcessBuilder(java, "stubs/meobox/MeoBox.java", "8082", keys.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Makes up to 300 attempts, each with a 100 ms connect timeout and a 100 ms sleep, so it
        // gives up after at most about 60 s.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 8082), 100);
                return new MeoBoxProcess(process, keys);
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        // Kills a process that never listened before failing, so it does not keep running.
        process.destroy();
        throw new IllegalStateException("the box stand-in did not start");
    }

    List<String> keys() throws IOException {
        // Each line of the file is one key, in the order the box got them; an empty file gives an
        // empty list.
        return new ArrayList<>(Files.readAllLines(keys.toPath(), StandardCharsets.UTF_8));
    }

    void clear() throws IOException {
        // Writing zero bytes truncates the file, which the box keeps writing to.
        Files.write(keys.toPath(), new byte[0]);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // Waiting for exit ensures port 8082 is free before someone calls start() again.
        process.waitFor();
        keys.delete();
    }
}
