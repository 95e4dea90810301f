/*
 * Launches a child JVM from the Java installation running this code, passes the given arguments
 * unchanged, and blocks until it ends. A nonzero exit status becomes an IllegalStateException
 * naming the full command. The platform check only picks the executable's file name.
 */
package com.taobao.arthas.boot;

import com.taobao.arthas.boot.common.PlatformEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the core jar with the java executable of the running JVM and waits for it to end.
 */
public class QingProfilerProcessUtil {

    public static void startArthasCore(List<String> argList) throws Exception {
        String javaName = currentPlatform() == PlatformEnum.WINDOWS ? "java.exe" : "java";
        List<String> command = new ArrayList<String>();
        // java.home is the running JVM's installation, so the child runs on the same Java as this
        // process.
        command.add(new File(new File(System.getProperty("java.home"), "bin"), javaName).getAbsolutePath());
        command.addAll(argList);
        // inheritIO sends the child's output to this process's console, and waitFor holds the
        // calling thread until the child exits.
        int exitCode = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exitCode != 0) {
            throw new IllegalStateException("core process exited with code " + exitCode + ": " + command);
        }
    }

    /**
     * Matches a prefix of the lowercased os.name, so "Mac OS X" gives MACOSX. Any other name gives
     * UNKNOWN, which leads to the plain "java" name.
     */
    private static PlatformEnum currentPlatform() {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.startsWith("windows")) {
            return PlatformEnum.WINDOWS;
        }
        if (osName.startsWith("linux")) {
            return PlatformEnum.LINUX;
        }
        if (osName.startsWith("mac")) {
            return PlatformEnum.MACOSX;
        }
        return PlatformEnum.UNKNOWN;
    }
}
