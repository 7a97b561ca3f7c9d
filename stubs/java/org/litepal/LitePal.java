// Stand-in for LitePal's LitePal entry (not served here): keeps the app context and opens the SQLite database.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class LitePal {

    /** Database name used when assets/litepal.xml names none. */
    public static final String DEFAULT_DB_NAME = "edu";

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    /** Bumped whenever the database changes, so cached table checks are redone. */
    private static int generation;

    private LitePal() {
    }

    /** Called once from the application's onCreate. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != appContext) {
            if (helper != null) {
                try {
                    helper.close();
                } catch (Exception ignored) {
                }
                helper = null;
            }
            appContext = app;
            generation++;
        }
    }

    public static synchronized Context getContext() {
        if (appContext == null) {
            // Fall back to the running application when initialize was not called.
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    initialize((Context) app);
                }
            } catch (Exception ignored) {
            }
        }
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return appContext;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            Context context = getContext();
            String[] config = readConfig(context);
            String name = config[0];
            if (!name.endsWith(".db")) {
                name = name + ".db";
            }
            int version = 1;
            try {
                version = Math.max(1, Integer.parseInt(config[1]));
            } catch (Exception ignored) {
            }
            helper = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are created on first use of each entity class
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // tables are made on first use of each entity class; existing ones are kept as they are
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            generation++;
        }
        return helper.getWritableDatabase();
    }

    /** Changes each time a different database is opened. */
    public static synchronized int getGeneration() {
        return generation;
    }

    /** {dbname, version} from assets/litepal.xml, with defaults. */
    private static String[] readConfig(Context context) {
        String[] result = {DEFAULT_DB_NAME, "1"};
        InputStream in = null;
        try {
            in = context.getAssets().open("litepal.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                if (value == null || value.trim().isEmpty()) {
                    continue;
                }
                if ("dbname".equalsIgnoreCase(parser.getName())) {
                    result[0] = value.trim();
                } else if ("version".equalsIgnoreCase(parser.getName())) {
                    result[1] = value.trim();
                }
            }
        } catch (Exception ignored) {
            // no or unreadable litepal.xml: defaults
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }
}
