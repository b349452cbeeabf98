package com.brivebex.ccmanager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test helper: a socat pseudo-terminal pair with the stand-in component (stubs/standin) answering
 * on one end, or nothing; the other end is named as a port through javax.comm.ports.
 */
public class StandIn implements Closeable {

    public static final File READY = new File(System.getProperty("basedir", "."), "stubs/project");

    public final File dir;
    public final String port;
    private Process socat, board;

    /** With a null id nothing answers on the port. */
    public StandIn(String id) throws Exception {
        dir = Files.createTempDirectory("standin").toFile();
        port = new File(dir, "com1").getPath();
        File dev = new File(dir, "board");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
                                   "pty,raw,echo=0,link=" + dev).start();
        for (int i = 0; i < 50 && !dev.exists(); i++)
            Thread.sleep(100);
        System.setProperty("javax.comm.ports", port);
        if (id != null) {
            board = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                       "-cp", System.getProperty("java.class.path"),
                                       "standin.MotorController", dev.getPath(), id)
                .redirectErrorStream(true).start();
            // its first line comes once the port is open
            new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
        }
    }

    /** The ready project (token 2a), copied beside the port, with the port pointed at it. */
    public File readyProject() throws Exception {
        new File(dir, "config").mkdir();
        Files.copy(new File(READY, "config/2a.dsx").toPath(), new File(dir, "config/2a.dsx").toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
        File ccs = new File(dir, "standin.ccs");
        String text = new String(Files.readAllBytes(new File(READY, "standin.ccs").toPath()));
        Files.write(ccs.toPath(), text.replace("/tmp/ccshell/com1", port).getBytes());
        return ccs;
    }

    public File file(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    public void close() {
        try {
            if (board != null)
                board.destroyForcibly().waitFor();
            socat.destroyForcibly().waitFor();
        } catch (InterruptedException e) {
        }
    }
}
