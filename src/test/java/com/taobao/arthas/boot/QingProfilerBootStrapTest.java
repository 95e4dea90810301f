/*
 * Tests each bootstrap job by attaching to this same JVM. The agent then runs in this process, so
 * its println reaches the buffer that System.out is redirected to before every test. Each test
 * requires an exact option string at the end of a line. A pid with no JVM must raise
 * IllegalStateException.
 */
package com.taobao.arthas.boot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

import static org.junit.Assert.assertTrue;

/**
 * Runs each job against this test's own JVM, whose standard output receives the agent's line.
 */
public class QingProfilerBootStrapTest {

    /**
     * The RuntimeMXBean name has the form pid@host on common JVMs, so the part before '@' is this
     * JVM's own pid.
     */
    private final int pid = Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
    private final ByteArrayOutputStream targetOut = new ByteArrayOutputStream();
    private PrintStream consoleOut;

    @Before
    public void captureOut() {
        consoleOut = System.out;
        // Autoflush is on so that each println from the agent lands in the buffer at once.
        System.setOut(new PrintStream(targetOut, true));
    }

    @After
    public void restoreOut() {
        System.setOut(consoleOut);
    }

    private void assertReceived(String options) {
        // The whole captured output is the failure message, so a mismatch shows what the agent
        // actually received.
        assertTrue(targetOut.toString(), targetOut.toString().contains(options));
    }

    @Test
    public void attachJarSendsStartServerZero() throws Throwable {
        new QingProfilerBootStrap().attachJar(pid);
        // The trailing newline pins these options to the end of the printed line, so no further
        // options may follow them.
        assertReceived("-target-ip 127.0.0.1 -startServer 0\n");
    }

    @Test
    public void attachJarForTomcatSendsExtLibPath() throws Throwable {
        new QingProfilerBootStrap().attachJarForTomcat(pid, "/opt/tomcat/lib");
        assertReceived("-startServer 0 -extLibPath /opt/tomcat/lib\n");
    }

    @Test
    public void startArthasSendsPortsAndTimeout() throws Throwable {
        new QingProfilerBootStrap().startArthas(pid, 3658, 8563, 1800);
        assertReceived("-startServer 1 -telnet-port 3658 -http-port 8563 -session-timeout 1800\n");
    }

    @Test(expected = IllegalStateException.class)
    public void attachToPidWithoutJvmThrows() throws Throwable {
        // Integer.MAX_VALUE is used as a pid that no running process is expected to have. The
        // attach must therefore fail with IllegalStateException.
        new QingProfilerBootStrap().attachJar(Integer.MAX_VALUE);
    }
}
