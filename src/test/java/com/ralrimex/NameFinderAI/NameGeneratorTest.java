/*
 * Drives the NameGenerator singleton through its public calls and fields. Every test resets it and
 * takes the new instance, loads the two constant data assets, and then sets a country config
 * before picking. Picks must match the asked gender and skip voted names. Votes change scores only
 * after the learner has run. The cache file must carry votes, vote timestamps, the pick counter
 * and the weighting flag into a later instance, even when it was written from a shorter node list.
 */
package com.ralrimex.NameFinderAI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrimex.AppTest;
import com.ralrimex.utils.Gender;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

/** The name finder's rules: pick, learn from votes, save and load its cache. */
public class NameGeneratorTest extends AppTest {

    private NameGenerator gen;

    @Before
    public void fresh() {
        NameGenerator.reset();
        gen = NameGenerator.getInstance();
    }

    private void load() {
        gen.loadConstantData(RuntimeEnvironment.getApplication(), "NameFinderConstantData.dat", "FullNameFinderConstantData.dat");
    }

    @Test
    public void serializerIsEmptyOnlyOnceItsStreamIsRead() throws Exception {
        // Of these eight bytes, readInt yields 7 rather than 1, so startReading has already taken
        // the leading 1, 0, 0, 0; the stream reports empty only once that int has been read.
        BinarySerializer s = new BinarySerializer();
        assertTrue(s.startReading(new ByteArrayInputStream(new byte[]{1, 0, 0, 0, 7, 0, 0, 0}), 1));
        assertFalse(s.isEmpty());
        assertEquals(7, s.readInt());
        assertTrue(s.isEmpty());
    }

    @Test
    public void picksUnvotedNamesOfTheAskedGender() {
        assertNull("nothing to pick before the data and a config are loaded", gen.pickName(Gender.MALE, 0f));
        load();
        NameNode liked = gen.getNode("Oliver", Gender.MALE);
        // A liked name counts as voted, so the loop below checks that it is never picked.
        liked.setVote(1f, 0);
        gen.setConfig("GB");
        // Each of the forty rounds makes one male and one female pick, which gives the 80 counted
        // below; the second argument runs 0, 1, 2, 3 in turn.
        for (int i = 0; i < 40; i++) {
            NameNode boy = gen.pickName(Gender.MALE, i % 4);
            assertEquals(Gender.MALE, boy.getGender());
            assertNotSame(liked, boy);
            assertEquals(Gender.FEMALE, gen.pickName(Gender.FEMALE, 0f).getGender());
        }
        assertEquals(80, gen._pickCounter);
        assertTrue(gen.NeedsSaving());
    }

    /** Each pick wakes the learner (a wake-up before it first waits is lost, so picks go on) until the score is reached. */
    private void learnUntil(float maxScore) {
        idleUntil(() -> gen.pickName(Gender.MALE, 0f) != null && Math.abs(gen.getMaxScore() - maxScore) < 1e-6f);
    }

    @Test
    public void learnsFromVotes() {
        load();
        gen.setConfig("GB");
        // With no votes at all, the same count gives (0 + 1) / (0 + 2) = 0.5.
        assertEquals(0.5f, gen.getMaxScore(), 0f);
        gen.getNode("Oliver", Gender.MALE).setVote(1f, 0);
        gen.getNode("Noah", Gender.MALE).setVote(1f, 0);
        learnUntil(0.75f);
        // two likes and nothing else: every unvoted name scores (1 + 2) / (2 + 2)
        assertEquals(0.75f, gen.getMaxScore(), 1e-6f);
        assertEquals(0.75f, gen.getNode("Isaac", Gender.MALE).getScore(), 1e-6f);
        // A new vote replaces the old one, so two dislikes give (0 + 1) / (2 + 2) = 0.25; had they
        // been added as four votes, the score would be (2 + 1) / (4 + 2) = 0.5.
        gen.getNode("Oliver", Gender.MALE).setVote(0f, 0);
        gen.getNode("Noah", Gender.MALE).setVote(0f, 0);
        learnUntil(0.25f);
        assertEquals(0.25f, gen.getMaxScore(), 1e-6f);
    }

    @Test
    public void savesAndLoadsItsCache() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "NameGenerator.dat");
        load();
        assertFalse("no cache yet", gen.loadCacheData(file.getPath()));
        gen.setConfig("GB");
        gen.getNode("Amelia", Gender.FEMALE).setVote(0f, 1234);
        // This single pick before saving is the pick counter of 1 that is read back after the
        // reload.
        gen.pickName(Gender.FEMALE, 0f);
        gen.saveCacheData(file.getPath());
        assertFalse(gen.NeedsSaving());

        NameGenerator.reset();
        gen = NameGenerator.getInstance();
        // The new instance needs its constant data loaded before its cache can be read back.
        load();
        assertTrue(gen.loadCacheData(file.getPath()));
        NameNode amelia = gen.getNode("Amelia", Gender.FEMALE);
        assertTrue(amelia.hasVoted());
        assertEquals(0f, amelia.getVote(), 0f);
        assertEquals(1234.0, amelia.getVoteTimestamp(), 0);
        assertFalse(gen.getNode("Olivia", Gender.FEMALE).hasVoted());
        assertEquals(1, gen._pickCounter);
        assertTrue(gen._hasBeenInitialyWeighted);
    }

    /** A cache saved with a shorter name list, before names were added, still loads. */
    @Test
    public void loadsACacheOfAShorterNameList() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "NameGenerator.dat");
        load();
        gen.getNode("Amelia", Gender.FEMALE).setVote(1f, 99);
        // Dropping the last node makes the saved cache one entry shorter than the list loaded
        // next, yet the vote on an earlier node must still come back.
        gen._nodes.remove(gen._nodes.size() - 1);
        gen.saveCacheData(file.getPath());

        NameGenerator.reset();
        gen = NameGenerator.getInstance();
        load();
        assertTrue(gen.loadCacheData(file.getPath()));
        assertEquals(99.0, gen.getNode("Amelia", Gender.FEMALE).getVoteTimestamp(), 0);
        assertEquals(0, gen._pickCounter);
    }
}
