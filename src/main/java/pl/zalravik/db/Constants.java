/*
 * Fixed schema version number and file name for the local Realm database.
 */
package pl.zalravik.db;

public class Constants {
    public final static long DB_VERSION = 13;
    public final static String DB_NAME = "mic_db";
}
