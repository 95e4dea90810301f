// Stand-in for the real qing-arthas-agent jar, which can't be had here: prints the argument string
// it received to the target JVM's standard output.
public class AgentStandIn {

    public static void agentmain(String args) {
        System.out.println("qing-arthas-agent stand-in received: " + args);
    }
}
