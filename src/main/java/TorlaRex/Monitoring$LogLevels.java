/*
 * Text labels for severity levels; sendLog forwards whatever level string it gets as event_level.
 */
package TorlaRex;

public class Monitoring$LogLevels {
    public static String FATAL = "Fatal Error";
    public static String ERROR = "Error";
    public static String WARNING = "Warning";
    public static String INFO = "Info";
}
