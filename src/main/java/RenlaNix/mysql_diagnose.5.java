package RenlaNix;

import WeltaTia.Generate;

import AldaTix.SystemLogText;

/**
 * Verifies the expected columns of each known table and, for cloud_kiosk, creates missing
 * kiosk licence rows.
 */
public class mysql_diagnose {
    boolean connected = false;
    /**
     * In this method these connection details are read only by the cloud_kiosk branch, which
     * builds its own connection from them.
     */
    String host;
    String username;
    String password;
    String database;
    /**
     * This logger is shared by all instances. In this method only the cloud_kiosk branch uses it
     * directly; the other branches log through logError and logDetail.
     */
    static SystemLogText logger;

    /**
     * Runs the column checks for one table name. Names are matched with equals, so case and
     * spelling must be exact. A name with no branch does nothing, and a null name throws
     * NullPointerException at the first comparison. Each failed check passes the same generic
     * message to logError without naming the column, and the remaining checks still run.
     */
    public void checkTable(String table) {
        // The branches are separate ifs rather than else-if. Since the table names are distinct,
        // at most one branch matches, but every comparison is still evaluated on each call.
        if (table.equals("alarms")) {
            logTableCheck("alarms");
            // Columns are checked in the order listed. A false result is only logged, so one
            // mismatched column does not stop the checks after it.
            if (!checkTableField("alarms", "start_time", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "end_time", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "period", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "table_name", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "field_name", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "value", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "where_filter", "VarChar(1000)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "email_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "email_receipent", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "last_check_time", "DateTime")) {
                logError("Field check error");
            }
            if (!checkTableField("alarms", "alarm_type", "VarChar(50)")) {
                logError("Field check error");
            }
        }
        if (table.equals("anlik_ayar")) {
            logTableCheck("anlik_ayar");
            if (!checkTableField("anlik_ayar", "ozellik", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("anlik_ayar", "sure", "Time")) {
                logError("Field check error");
            }
        }
        if (table.equals("appointment")) {
            logTableCheck("appointment");
            if (!checkTableField("appointment", "KUYRUK_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "KUYRUK_PRIORITY", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "INFO", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "BILET_START", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "BILET_END", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "MEVCUT_BILET", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "PERIYOT", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "BASLAMA_SAATI", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "BITIS_SAATI", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "TOPLAM_BILET", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "STATUS", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "HALFTIME", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "HALFTIMESTART", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "HALFTIMEEND", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment", "KONTROL_DIGIT", "Int")) {
                logError("Field check error");
            }
        }
        if (table.equals("appointment_bilet")) {
            logTableCheck("appointment_bilet");
            if (!checkTableField("appointment_bilet", "KUYRUK_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "TARIH", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "SAAT", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "AD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "SOYAD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "TELEFON", "VarChar(50)")) {
                logError("Field check error");
            }
            // RANDEVU_NO is checked as VarChar(12) here and in appointment_print, so the two
            // tables are expected to agree on this width.
            if (!checkTableField("appointment_bilet", "RANDEVU_NO", "VarChar(12)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "IP", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "EPOSTA", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "DURUM", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "ISLEM_TARIHI", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_bilet", "SOURCE", "VarChar(50)")) {
                logError("Field check error");
            }
        }
        if (table.equals("appointment_print")) {
            logTableCheck("appointment_print");
            if (!checkTableField("appointment_print", "KUYRUK_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "TARIH", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "SAAT", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "TELEFON", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "RANDEVU_NO", "VarChar(12)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "DURUM", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "ISLEM_TARIHI", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("appointment_print", "SOURCE", "VarChar(50)")) {
                logError("Field check error");
            }
        }
        if (table.equals("auto_route")) {
            logTableCheck("auto_route");
            // Type strings are passed exactly as written, with mixed spellings such as "Int" and
            // "int" or "Time" and "time". This method does not normalise them.
            if (!checkTableField("auto_route", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("auto_route", "TERMINAL_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("auto_route", "IP", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("auto_route", "QNUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("auto_route", "SAAT", "Time")) {
                logError("Field check error");
            }
        }
        if (table.equals("cards")) {
            logTableCheck("cards");
            if (!checkTableField("cards", "RULE", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("cards", "SCREEN", "int")) {
                logError("Field check error");
            }
        }
        if (table.equals("card_management")) {
            logTableCheck("card_management");
            if (!checkTableField("card_management", "KUYRUK_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("card_management", "INFO", "VarChar(1000)")) {
                logError("Field check error");
            }
            if (!checkTableField("card_management", "ACTION", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        if (table.equals("cloud_kiosk")) {
            // This is the only branch that also adds rows. The column checks run first, so the
            // columns the insert names have been checked before any insert is tried.
            logTableCheck("cloud_kiosk");
            if (!checkTableField("cloud_kiosk", "kiosk", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("cloud_kiosk", "licence", "VarChar(255)")) {
                logError("Field check error");
            }
            // settings is checked here but is not set by the insert below.
            if (!checkTableField("cloud_kiosk", "settings", "VarChar(1000)")) {
                logError("Field check error");
            }
            // i holds the kiosk number of the row being inserted. It is used only in the log line
            // and the insert.
            int i = 0;
            // Target number of rows in cloud_kiosk. With 1, rows are added only while the table is
            // empty, so a table that already holds one or more rows is left as it is.
            int kiosks = 1;
            try {
                // This branch opens its own connection from host, database, username and password,
                // so those fields must be set before checkTable is called with cloud_kiosk.
                mysql_connection mysql = new mysql_connection(host, database, username, password);
                int addedKiosks = 0;
                mysql.connect();
                // The count covers every row, whatever its kiosk number. Existing rows therefore
                // count toward the target even if their kiosk numbers have gaps or repeat.
                addedKiosks = mysql.count(mysql.query("Select * from cloud_kiosk"));
                while (addedKiosks < kiosks) {
                    // Kiosk numbers continue from the row count. With 0 rows, the first insert
                    // gets kiosk 1.
                    i = addedKiosks + 1;
                    boolean loop = true;
                    String licence = "";
                    // Keep generating until the licence is not already in use
                    while (loop) {
                        // Each candidate is 6 characters long. A value already found in the
                        // licence column is discarded and a new one drawn, so the loop ends only
                        // once an unused value turns up.
                        licence = Generate.randomString(6);
                        int licStats = mysql.count(mysql.query("Select * from cloud_kiosk where licence = '" + licence + "'"));
                        if (licStats > 0) {
                            loop = true;
                        } else {
                            loop = false;
                        }
                    }
                    // This uses the static logger directly rather than the logError helper, so
                    // logger must be assigned before this branch runs.
                    logger.logInfo("Kiosk " + i + " licence is " + licence);
                    // Only licence and kiosk are written, and settings is left to the table's
                    // default. The kiosk number is sent inside quotes, as a string literal.
                    mysql.executeUpdate("Insert into cloud_kiosk (licence,kiosk) values('" + licence + "','" + i + "')");
                    // Each insert adds one to the count, so the outer loop runs the target minus
                    // the starting count times, and not at all when the table already meets the
                    // target.
                    addedKiosks = addedKiosks + 1;
                }
                mysql.close();
            } catch (Exception kEx) {
                logger.logError("Cloud kiosk licence creating error:" + kEx.getMessage());
            }
        }
        if (table.equals("dates")) {
            logTableCheck("dates");
            if (!checkTableField("dates", "DATE", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("dates", "OPEN", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("dates", "CLOSE", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("dates", "REOPEN", "Time")) {
                logError("Field check error");
            }
        }
        if (table.equals("device_info")) {
            logTableCheck("device_info");
            if (!checkTableField("device_info", "info", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_info", "value", "VarChar(500)")) {
                logError("Field check error");
            }
        }
        if (table.equals("device_events")) {
            logTableCheck("device_events");
            if (!checkTableField("device_events", "device_group", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "device_uuid", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "event_code", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "event_message", "VarChar(1000)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "event_level", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("device_events", "event_time", "DateTime")) {
                logError("Field check error");
            }
        }
        if (table.equals("emails")) {
            logTableCheck("emails");
            if (!checkTableField("emails", "gonderen", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "alici", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "konu", "VarChar(500)")) {
                logError("Field check error");
            }
            // mesaj is the only column here checked at VarChar(10000). Other free-text columns in
            // this method stop at VarChar(1000).
            if (!checkTableField("emails", "mesaj", "VarChar(10000)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "tarih", "DateTime")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "status", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("emails", "status_message", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        if (table.equals("identity")) {
            logTableCheck("identity");
            if (!checkTableField("identity", "FIELD", "VarChar(100)")) {
                logError("Field check error");
            }
        }
        if (table.equals("kimlik")) {
            logTableCheck("kimlik");
            if (!checkTableField("kimlik", "TCKIMLIK", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "AD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "SOYAD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "KUYRUK", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "PRIOR", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "ADRES", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "TELEFON", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "MESLEK", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("kimlik", "JSON_DATA", "VarChar(1000)")) {
                logError("Field check error");
            }
            // This runs on every call for kimlik, after the checks and regardless of their
            // results, with the same type that was checked above.
            modifyTableField("kimlik", "TCKIMLIK", "VarChar(255)");
        }
        if (table.equals("local")) {
            logTableCheck("local");
            if (!checkTableField("local", "field", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("local", "value", "VarChar(500)")) {
                logError("Field check error");
            }
            if (!checkTableField("local", "group_name", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("local", "device_name", "VarChar(100)")) {
                logError("Field check error");
            }
        }
        if (table.equals("modules")) {
            logTableCheck("modules");
            if (!checkTableField("modules", "module", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("modules", "status", "VarChar(10)")) {
                logError("Field check error");
            }
        }
        if (table.equals("operators")) {
            logTableCheck("operators");
            if (!checkTableField("operators", "TERMINAL_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "ISLEM", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "LAST_CALL", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "LAST_QUEUE", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "PRIORITY", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "SAAT", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "TARIH", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("operators", "CLOSE_REASON", "VarChar(50)")) {
                logError("Field check error");
            }
            // This runs on every call for operators, after all field checks, whether they passed
            // or not.
            addIndexToField("operators", "TARIH");
        }
        if (table.equals("polls")) {
            logTableCheck("polls");
            if (!checkTableField("polls", "poll_name", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        if (table.equals("poll_answers")) {
            logTableCheck("poll_answers");
            if (!checkTableField("poll_answers", "poll_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "question_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "answer_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "mac_address", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "device_name", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "date", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "time", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_answers", "datetime", "DateTime")) {
                logError("Field check error");
            }
        }
        if (table.equals("poll_questions")) {
            logTableCheck("poll_questions");
            if (!checkTableField("poll_questions", "poll_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "question_number", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "question_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer1_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer1_next_question", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer2_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer2_next_question", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer3_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer3_next_question", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer4_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer4_next_question", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer5_title", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_questions", "answer5_next_question", "int")) {
                logError("Field check error");
            }
        }
        if (table.equals("poll_runtime_logs")) {
            logTableCheck("poll_runtime_logs");
            if (!checkTableField("poll_runtime_logs", "mac_address", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "device_name", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "log_type", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "log_details", "VarChar(500)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "date", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "time", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_runtime_logs", "datetime", "DateTime")) {
                logError("Field check error");
            }
        }
        if (table.equals("poll_terminals")) {
            logTableCheck("poll_terminals");
            if (!checkTableField("poll_terminals", "TERMINAL_NO", "Int")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_terminals", "NAME", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_terminals", "POSITION", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_terminals", "IP", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("poll_terminals", "CONNECTION", "DateTime")) {
                logError("Field check error");
            }
        }
        if (table.equals("qnumbers")) {
            logTableCheck("qnumbers");
            // qnumbers is the widest queue table checked here. An unknown or misspelled table name
            // falls through every branch silently, so a new table needs its own branch to be
            // checked at all.
            if (!checkTableField("qnumbers", "SIRA", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "BILET", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "WAIT_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "ISLEM_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "TICKET_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "CALL_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "TERMINAL_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "STATUS", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "PRIOR", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "QNUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "TARIH", "Date")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "TIP", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "OWNER", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "SOURCE", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "NOTE", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("qnumbers", "POLL", "int")) {
                logError("Field check error");
            }
            // The index on TARIH is added before OWNER is modified. Both run on every call for
            // qnumbers, regardless of the check results.
            addIndexToField("qnumbers", "TARIH");
            // OWNER is modified to the same VarChar(255) it was just checked against.
            modifyTableField("qnumbers", "OWNER", "VarChar(255)");
        }
        if (table.equals("queues")) {
            logTableCheck("queues");
            if (!checkTableField("queues", "TITLE", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "SHOW_ORDER", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "PRIOR", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "CALL_DENSITY", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "FontPosy", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "FontPosx", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "FontSize", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "ImgPosy", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "ImgPosx", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "ImgSize", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifPosy", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifPosx", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifW", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifH", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "GifName", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "Work", "VarChar(10)")) {
                logError("Field check error");
            }
            // The lower-case "time" here is passed unchanged, unlike the "Time" used in other
            // tables.
            if (!checkTableField("queues", "WorkTimeStart", "time")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "WorkTimeEnd", "time")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "HalfWork", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "HalfWorkTimeStart", "time")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "HalfWorkTimeEnd", "time")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketLimit", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketLimitVal", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketLimitTotal", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketStart", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketEnd", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketCurrent", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketPrint", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "TicketTemplate", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "Status", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "Screen", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "LINKTYPE", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "LINKTARGET", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "QFWD", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "QFWDINDEX", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("queues", "CLIENT_NAME", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        if (table.equals("terminal")) {
            logTableCheck("terminal");
            if (!checkTableField("terminal", "TERMINAL", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "YETKI", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "OPERATOR", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "PANEL", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "DSI", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "LAST_CALL", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "LAST_CALL_QUEUE", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "YAZICI", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "ONLINE", "VarChar(20)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "QUEUE", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "CALL_TIME", "Time")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "OPSTEXT", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("terminal", "SHOWID", "int")) {
                logError("Field check error");
            }
        }
        if (table.equals("tickets")) {
            logTableCheck("tickets");
            if (!checkTableField("tickets", "TEMPNUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("tickets", "TITLE", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("tickets", "LINE_NUM", "int")) {
                logError("Field check error");
            }
        }
        if (table.equals("ticket_lines")) {
            logTableCheck("ticket_lines");
            if (!checkTableField("ticket_lines", "LINE_TYPE", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_lines", "DEFINE", "VarChar(255)")) {
                logError("Field check error");
            }
        }
        if (table.equals("ticket_temp")) {
            logTableCheck("ticket_temp");
            if (!checkTableField("ticket_temp", "LINE_TYPE", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "LINE_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "TEXT", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "SIZE", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "UNDERLINE", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "POS", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "LOGO_START", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "LOGO_END", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("ticket_temp", "TEMP_NUM", "int")) {
                logError("Field check error");
            }
        }
        if (table.equals("users")) {
            logTableCheck("users");
            if (!checkTableField("users", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "NAME", "VarChar(50)")) {
                logError("Field check error");
            }
            // The width check below runs whether or not this check passed. It relies on the type
            // reported for the column, not on this result.
            if (!checkTableField("users", "PRI", "VarChar(200)")) {
                logError("Field check error");
            }
            // Widen the column where it still has the older varchar(50) type
            if (getFieldType("users", "PRI").equals("varchar(50)")) {
                // The comparison is exact and case-sensitive, so only a reported type of exactly
                // "varchar(50)" triggers the change; any other spelling or size is left alone. If
                // getFieldType ever returns null, equals throws, and the rest of the users checks
                // do not run.
                logDetail("Warning: Table field structure is modiftying");
                modifyTableField("users", "PRI", "VarChar(200)");
            }
            if (!checkTableField("users", "SEC", "VarChar(200)")) {
                logError("Field check error");
            }
            // Widen the column where it still has the older varchar(50) type
            if (getFieldType("users", "SEC").equals("varchar(50)")) {
                // Same rule as for PRI: only an exact "varchar(50)" is widened to VarChar(200).
                logDetail("Warning: Table field structure is modiftying");
                modifyTableField("users", "SEC", "VarChar(200)");
            }
            if (!checkTableField("users", "PASS", "VarChar(255)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "STATUS", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "LEVEL", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "DEVRALMA", "VarChar(10)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "DEVIR", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "DEVIRUSER", "VarChar(50)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "NAME_SURNAME", "VarChar(200)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "POSITION", "VarChar(100)")) {
                logError("Field check error");
            }
            if (!checkTableField("users", "POLL_NUMBER", "int")) {
                logError("Field check error");
            }
        }
        
        if (table.equals("virtual_terminals")) {
            logTableCheck("virtual_terminals");
            if (!checkTableField("virtual_terminals", "TERMINAL_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("virtual_terminals", "USER_NUM", "int")) {
                logError("Field check error");
            }
            if (!checkTableField("virtual_terminals", "IP", "VarChar(50)")) {
                logError("Field check error");
            }

            // TIME in this table is checked as VarChar(10), not as a Time column like SAAT in
            // other tables.
            if (!checkTableField("virtual_terminals", "TIME", "VarChar(10)")) {
                logError("Field check error");
            }
        }
    }


}
