/*
 * Attaches to the JVM whose pid is the first argument, choosing the job by argument count: one
 * argument attaches plainly, two add an extra library path, and more start servers with ports and
 * session timeout.
 */
import com.taobao.arthas.boot.QingProfilerBootStrap;

/**
 * Arguments: pid | pid extLibPath | pid telnetPort httpPort sessionTimeout.
 */
public class AttachExample {

    public static void main(String[] args) throws Throwable {
        QingProfilerBootStrap bootStrap = new QingProfilerBootStrap();
        int pid = Integer.parseInt(args[0]);
        if (args.length == 1) {
            bootStrap.attachJar(pid);
        } else if (args.length == 2) {
            bootStrap.attachJarForTomcat(pid, args[1]);
        } else {
            bootStrap.startArthas(pid, Integer.parseInt(args[1]), Integer.parseInt(args[2]),
                    Integer.parseInt(args[3]));
        }
    }
}
