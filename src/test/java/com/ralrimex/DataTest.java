/*
 * Robolectric tests of what the splash sets up: the database files it installs, the catalogue and
 * person lists DataSource then serves, the interview categories, and a user answer that survives a
 * second splash. Another test checks that the name finder picks names that exist in the catalogue.
 * The splash is run only until it starts the next activity, which is never built. NameGenerator is
 * reset after each test so its singleton state does not carry over.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.ralrimex.NameFinderAI.NameGenerator;
import com.ralrimex.NameFinderAI.NameNode;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.Category;
import com.ralrimex.components.name_filters.BaseNameFilter;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.DataSourceDao;
import com.ralrimex.db.InterviewDao;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.utils.Gender;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class DataTest extends AppTest {

    /**
     * resources.sqlite is looked for at this fixed path, while the user database is found through
     * getDatabasePath.
     */
    private static final File DATABASES = new File("/data/data/com.hp.ralrimex/databases");

    /** Runs the launcher's splash until it routes on. */
    private static void splash() {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
    }

    private static int count(List<BabyNameGroup> names, String gender) {
        int n = 0;
        for (BabyNameGroup g : names) if (gender.equals(g.gender)) n++;
        return n;
    }

    @After
    public void stopNameFinder() {
        NameGenerator.reset();
    }

    @Test
    public void splashInstallsDatabasesAndLoadsCatalogue() {
        Context app = RuntimeEnvironment.getApplication();
        splash();
        assertTrue(new File(DATABASES, "resources.sqlite").isFile());
        assertTrue(app.getDatabasePath("ralrimex_v1.0.sqlite").isFile());

        // An empty filter array applies no filter. The unpaid catalogue holds 23 boys and 21
        // girls, and Jordan is a row under each gender.
        List<BabyNameGroup> names = DataSource.babiesList(app, new BaseNameFilter[0]);
        assertEquals(23, count(names, "M")); // the free names while unpaid
        assertEquals(21, count(names, "F"));
        assertNotNull(DataSource.findBabyName("Jordan", "M"));
        assertNotNull(DataSource.findBabyName("Jordan", "F"));

        Calendar dec16 = Calendar.getInstance();
        dec16.set(2020, Calendar.DECEMBER, 16);
        assertEquals(3, DataSource.personsList(app, dec16, true).size());
        assertEquals("Jane", DataSource.personsList(app, dec16, false).get(0).name);
        Calendar jan1 = Calendar.getInstance();
        jan1.set(2020, Calendar.JANUARY, 1);
        // A day with no person gives an empty list.
        assertEquals(0, DataSource.personsList(app, jan1, false).size());

        // Categories 1 to 7 are each loaded by id, and each must carry at least one question.
        for (int i = 1; i <= 7; i++) {
            Category c = InterviewDao.getCategoryById(app, i);
            assertEquals(i, c.id);
            assertTrue(c.title, c.questions.size() > 0);
        }
    }

    @Test
    public void splashAgainKeepsUserDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        splash();
        UserDataDao.insertOrUpdateAnswer(app, 9, "GB");
        // The second splash must keep the answer stored in the user database and still leave the
        // resources file in place.
        splash();
        assertEquals("GB", UserDataDao.getAnswersForQuestion(app, 9).get(0).text);
        assertTrue(new File(DATABASES, "resources.sqlite").isFile());
    }

    @Test
    public void nameFinderPicksNamesFromTheCatalogue() {
        Context app = RuntimeEnvironment.getApplication();
        splash();
        NameGenerator finder = NameGenerator.getInstance();
        // The finder singleton loads its two data files, is set to the GB code and picks one name
        // per gender at 1.5. Each pick is then looked up in the catalogue, where the gender is
        // spelt Male or Female.
        finder.loadConstantData(app, "NameFinderConstantData.dat", "FullNameFinderConstantData.dat");
        assertTrue(finder.constantDataLoaded());
        finder.setConfig("GB");
        for (Gender gender : new Gender[]{Gender.MALE, Gender.FEMALE}) {
            NameNode picked = finder.pickName(gender, 1.5f);
            assertEquals(gender, picked.getGender());
            BabyNameGroup row = DataSourceDao.nameByStringAndGender(app, picked.getName(),
                    gender == Gender.MALE ? "Male" : "Female");
            assertNotNull(picked.getName(), row);
        }
    }
}
