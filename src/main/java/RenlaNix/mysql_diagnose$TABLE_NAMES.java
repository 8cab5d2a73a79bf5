/*
 * Keeps the schema name and the database table names as shared static strings, so each name is set
 * once and read wherever a query needs it.
 */
package RenlaNix;

public class mysql_diagnose$TABLE_NAMES {
    /**
     * The schema name is kept apart from the table names, so callers join them themselves; for
     * example localSchema + "." + ticketsTable gives "local.tickets".
     */
    public static String localSchema = "local";

    /**
     * Each field is public, static and not final, so any code can reassign a name at runtime, and
     * every later reader sees the new value.
     */
    public static String liveSettingsTable = "anlik_ayar";
    public static String modulesTable = "modules";
    public static String datesTable = "dates";
    public static String queuesTable = "queues";
    public static String queueNumbersTable = "qnumbers";
    public static String ticketLinesTable = "ticket_lines";
    public static String ticketsTable = "tickets";
    public static String ticketTempTable = "ticket_temp";
    public static String terminalTable = "terminal";
    public static String operatorsTable = "operators";
    public static String autoRouteTable = "auto_route";
    public static String usersTable = "users";
    public static String virtualTerminalsTable = "virtual_terminals";
    public static String kimlikTable = "kimlik";
    public static String cardsTable = "cards";
    public static String cardManagementTable = "card_management";
    public static String cloudKioskTable = "cloud_kiosk";

    public static String appointmentPrintTable = "appointment_print";
    public static String appointmentTicketTable = "appointment_bilet";
    public static String appointmentsTable = "appointment";

    public static String pollTerminalsTable = "poll_terminals";
    public static String identityTable = "identity";
    public static String pollsTable = "polls";
    public static String pollQuestionsTable = "poll_questions";
    public static String pollAnswersTable = "poll_answers";
    public static String pollRuntimeLogsTable = "poll_runtime_logs";

    /**
     * Values must match the stored table names exactly, including letter case where the server
     * treats names as case-sensitive.
     */
    public static String alarmsTable = "alarms";
    public static String deviceInfoTable = "device_info";
    public static String deviceEventsTable = "device_events";
    public static String emailsTable = "emails";
}
