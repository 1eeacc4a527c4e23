/*
 * Checks how RouteTime parses verse timing XML into parallel min and sec lists, and how Database
 * copies and queries the bundled verse file.
 */
package com.lanneto.yasindoadb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Context context = RuntimeEnvironment.getApplication();

    /**
     * A pull parser that reads the given string, so the timing XML can be written inline.
     */
    static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void routeTimeReadsEachVerseStartAndForgetsTheLastFile() throws Exception {
        RouteTime route = new RouteTime(context);
        route.parseXML(parser("<group><time><min>1</min><sec>15</sec></time>"
                + "<time><min>2</min><sec>5</sec></time></group>"));
        // Each time element adds one min and one sec at the same index: 1:15 and 2:05.
        assertEquals("[1, 2]", route.min.toString());
        assertEquals("[15, 5]", route.sec.toString());
        // A second parse replaces both lists rather than adding to them.
        route.parseXML(parser("<group><time><min>0</min><sec>7</sec></time></group>"));
        assertEquals("[0]", route.min.toString());
        assertEquals("[7]", route.sec.toString());
    }

    @Test
    public void databaseReadsVersesBySeason() {
        Database db = new Database(context);
        db.useable();
        db.open();
        assertEquals(1, db.count("ayeh", "Seasone"));
        String season = db.Season_display("ayeh", 0);
        assertEquals("یس", season);
        assertEquals(12, db.Story_count("ayeh", season));
        // The quoted value is bound, not pasted into the SQL, so it matches no season and counts
        // 0.
        assertEquals(0, db.Story_count("ayeh", "' OR '1'='1"));
        assertEquals("وَالْقُرْآنِ الْحَكِيمِ", db.Story_display("ayeh", 1, season, 1));
        // mani_display runs the same query as Story_display; column 2 gives the Farsi text.
        assertEquals("سوگند به قرآن حکیم", db.mani_display("ayeh", 1, season, 2));
        db.close();
    }

    @Test
    public void databaseIsCopiedOnlyWhenMissing() {
        Database db = new Database(context);
        db.useable();
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(context.getDatabasePath("yasin.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Changing the copied file and then calling useable again shows the file is kept: 11 rows
        // remain, not the bundled 12.
        copy.delete("ayeh", "id = ?", new String[]{"12"});
        copy.close();
        db.useable();
        db.open();
        assertEquals(11, db.Story_count("ayeh", "یس"));
        db.close();
    }
}
