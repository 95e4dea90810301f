/*
 * Starts a separate core process that attaches to a target JVM by process id. Each public method
 * resolves the home directory, finds the core and agent jars there by file-name prefix, builds a
 * list of flag and value pairs, and hands it to QingProfilerProcessUtil.startArthasCore. The two
 * attach methods pass -startServer 0. startArthas passes 1 and adds telnet port, HTTP port and
 * session timeout values, while the Tomcat variant appends an extra library path. The home comes
 * from the qing.arthas.home property, or else from the directory of the jar that holds this class.
 */
package com.taobao.arthas.boot;

import com.taobao.arthas.boot.common.AnsiLog;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

public class QingProfilerBootStrap {


    /**
     * attach java进程
     *
     * @param jvmPid 目标Java进程ID
     * @throws Throwable
     */
    public void attachJar(int jvmPid) throws Throwable {
        // Home is looked up again on every call, so a change to the system property between calls
        // takes effect.
        String arthasHome = getArthasHomeDir();
        List<String> argList = new ArrayList<String>();
        argList.add("-jar");
        // The -jar value and the -core value come from the same prefix search, so they name the
        // same file.
        argList.add(findJarFile(new File(arthasHome), "qing-arthas-core").getAbsolutePath());
        argList.add("-pid");
        argList.add("" + jvmPid);
        argList.add("-core");
        argList.add(getCoreJar(arthasHome));
        argList.add("-agent");
        argList.add(getAgentJar(arthasHome));
        argList.add("-target-ip");
        argList.add("127.0.0.1");
        argList.add("-startServer");
        // startArthas passes 1 here instead, together with its port and timeout pairs.
        argList.add("0");

        QingProfilerProcessUtil.startArthasCore(argList);
    }

    /**
     * attach java进程
     *
     * @param jvmPid 目标Java进程ID
     * @throws Throwable
     */
    public void attachJarForTomcat(int jvmPid, String extLibPath) throws Throwable {
        String arthasHome = getArthasHomeDir();
        List<String> argList = new ArrayList<String>();
        argList.add("-jar");
        argList.add(findJarFile(new File(arthasHome), "qing-arthas-core").getAbsolutePath());
        argList.add("-pid");
        argList.add("" + jvmPid);
        argList.add("-core");
        argList.add(getCoreJar(arthasHome));
        argList.add("-agent");
        argList.add(getAgentJar(arthasHome));
        argList.add("-target-ip");
        argList.add("127.0.0.1");
        argList.add("-startServer");
        argList.add("0");

        // The Tomcat variant differs from attachJar only by this trailing pair, which is passed
        // through exactly as given.
        argList.add("-extLibPath");
        argList.add(extLibPath);

        QingProfilerProcessUtil.startArthasCore(argList);
    }

    /**
     * attach java进程
     *
     * @param pid 目标Java进程ID
     * @throws Throwable
     */
    public void startArthas(int pid,int telnetPort, int httpPort,
                                  int sessionTimeout) throws Throwable {
        String arthasHome = getArthasHomeDir();
        List<String> argList = new ArrayList<String>();
        argList.add("-jar");
        argList.add(findJarFile(new File(arthasHome), "qing-arthas-core").getAbsolutePath());
        argList.add("-pid");
        argList.add("" + pid);
        argList.add("-core");
        argList.add(getCoreJar(arthasHome));
        argList.add("-agent");
        argList.add(getAgentJar(arthasHome));
        argList.add("-target-ip");
        argList.add("127.0.0.1");
        argList.add("-startServer");
        argList.add("1");

        // Numbers are sent as decimal text, so a telnet port of 3658 becomes the argument "3658".
        argList.add("-telnet-port");
        argList.add(String.valueOf(telnetPort));
        argList.add("-http-port");
        argList.add(String.valueOf(httpPort));
        argList.add("-session-timeout");
        argList.add(String.valueOf(sessionTimeout));

        QingProfilerProcessUtil.startArthasCore(argList);
    }

    /**
     * 获取当前JVM
     *
     * @return 当前JVM Pid
     */
    private String getPid() {
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        AnsiLog.info("attach current jvm name:" + jvmName);

        // A runtime name such as "12345@host" gives "12345"; a name without '@' is returned whole.
        return jvmName.split("@")[0];
    }

    private File findJarFile(File dir, String jarFilePrefix) {
        // listFiles returns null when the path is not a directory or cannot be read, which is
        // turned into an exception below.
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IllegalStateException("arthas home is not a readable directory: "
                    + dir.getAbsolutePath());
        }
        // 返回目录下第一个以指定前缀开头的文件
        for (File file : files) {
            // This is a plain prefix test, so any file whose name begins with the prefix matches,
            // jar or not. listFiles gives no fixed order, so with several matches which one wins
            // is not defined.
            if (file.getName().startsWith(jarFilePrefix)) {
                return file;
            }
        }

        // No file name starts with the prefix.
        throw new IllegalStateException("no " + jarFilePrefix + " jar in arthas home: "
                + dir.getAbsolutePath());
    }

    /**
     * 获取Core的Jar包
     *
     * @return core的jar路径
     */
    private String getCoreJar(String arthasLibPath) {
        File dir = new File(arthasLibPath);
        File coreJarFile = findJarFile(dir, "qing-arthas-core");

        return coreJarFile.getAbsolutePath();
    }

    /**
     * 获取增强代理的Agent包
     *
     * @return Jar包路径
     */
    private String getAgentJar(String arthasLibPath) {
        File dir = new File(arthasLibPath);
        File agentJarFile = findJarFile(dir, "qing-arthas-agent");

        return agentJarFile.getAbsolutePath();
    }

    /**
     * 获取Arthas的安装主目录,主目录下应包含qing-arthas-core和qing-arthas-agent的jar包
     * <p>
     * 首先尝试获取系统属性'qing.arthas.home'的值
     * <ul>
     * <li>如果未取到，则使用本类所在的jar包的所在目录</li>
     * <li>如果无法获取本类所在的代码来源，则返回null</li>
     * </ul>
     * </p>
     *
     * @return arthas安装目录文件路径
     */
    private String getArthasHomeDir() {
        // A set property is used as is, with no check that the directory exists.
        String arthasHome = System.getProperty("qing.arthas.home");
        if (null != arthasHome) {
            return arthasHome;
        }
        // The code source is the location this class was loaded from, normally the boot jar.
        CodeSource codeSource = QingProfilerBootStrap.class.getProtectionDomain().getCodeSource();
        if (codeSource != null) {
            File bootJarPath = null;
            try {
                // getSchemeSpecificPart decodes escapes, so "file:/opt/a%20b/boot.jar" yields
                // "/opt/a b/boot.jar".
                bootJarPath = new File(codeSource.getLocation().toURI().getSchemeSpecificPart());
            } catch (URISyntaxException e) {
                AnsiLog.error("get arthas home failed:" + e.getMessage());
                // A location that is no valid URI, such as one with an unescaped space, is read as
                // a plain path.
                bootJarPath = new File(codeSource.getLocation().getPath());
            }

            /**
             * 得到qing-arthas-boot.jar所在目录
             */
            return bootJarPath.getParentFile().getAbsolutePath();
        }
        // Reached only when this class has no code source.
        return null;
    }

}
