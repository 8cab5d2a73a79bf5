/*
 * Stand-in for the backup application (QueueApp_Backup_All.jar) that the remote control server's
 * BackUp and Restore commands start with java -jar: it records its arguments, one run a line
 * separated by tabs, in $BIFRA_STANDIN_DIR/backup-app.log (default /tmp/bifra-stand-ins).
 * The tests pack it into a jar at the path FileFolder.getBackupApplicationPath() checks.
 */
package standin.backup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class BackupApp {
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(System.getenv().getOrDefault("BIFRA_STANDIN_DIR", "/tmp/bifra-stand-ins"));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("backup-app.log"), String.join("\t", args) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
