// Stand-in for the real qing-arthas-core jar, which can't be had here: attaches to the JVM given by
// -pid, loads the -agent jar with the other arguments as the agent's argument string, and detaches.
import com.sun.tools.attach.VirtualMachine;

public class CoreStandIn {

    public static void main(String[] args) throws Exception {
        String pid = null;
        String agent = null;
        StringBuilder agentArgs = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if ("-pid".equals(args[i])) {
                pid = args[++i];
            } else if ("-agent".equals(args[i])) {
                agent = args[++i];
            } else {
                agentArgs.append(agentArgs.length() == 0 ? "" : " ").append(args[i]);
            }
        }
        VirtualMachine vm = VirtualMachine.attach(pid);
        try {
            vm.loadAgent(agent, agentArgs.toString());
        } finally {
            vm.detach();
        }
    }
}
