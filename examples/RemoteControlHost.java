import AldaTix.SystemLogText;
import TorlaRex.RemoteControlServer;

/**
 * The host's part: a log, then the remote control server on the port given on the command line.
 * Usage: RemoteControlHost PORT [SERVER_NAME]
 */
public class RemoteControlHost {
    public static void main(String[] args) throws Exception {
        RemoteControlServer.logger = new SystemLogText();
        RemoteControlServer.serverName = args.length > 1 ? args[1] : "Qsmart_NexT";
        RemoteControlServer.logLevel = 2000;
        new RemoteControlServer(Integer.parseInt(args[0])).start();
    }
}
