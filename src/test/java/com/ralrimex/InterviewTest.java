/*
 * Robolectric tests for the profile interview. Each test opens the profile from Genius and taps a
 * category tile, then rebuilds InterviewActivity from the intent that the root started for result,
 * and answers questions row by row. Answers are checked in the local answers table through
 * UserDataDao, while gender and account data are checked against the Parse server. At the end, the
 * activity's result is passed back into the root so the profile tile and completion title can be
 * checked. A tall screen qualifier lets the lists lay out more rows at once. QuestionsFragment and
 * ProfileFragment keep their position and adapter state in static fields, which are reset before
 * each test.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseUser;
import com.ralrimex.components.Answer;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.CongratulationFragment;
import com.ralrimex.fragments.ProfileFragment;
import com.ralrimex.fragments.QuestionsFragment;
import com.ralrimex.views.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@Config(qualifiers = "w360dp-h1400dp")
public class InterviewTest extends AppTest {

    /**
     * root, profile and started are filled by openInterview; done needs all three to hand the
     * result back.
     */
    private RootActivity root;
    private ProfileFragment profile;
    private ShadowActivity.IntentForResult started;

    @Before
    public void resetInterviewStatics() {
        ProfileFragment.shouldRecreateAdapter = false;
        QuestionsFragment.categoryId = 1;
        QuestionsFragment.initDotsTransactionOpen = false;
        // Every media source reports a 100 ms duration and no preparation delay, so sounds finish
        // within the idle waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static View tile(ProfileFragment profile, int position) {
        RecyclerView list = (RecyclerView) profile.getView().findViewById(R.id.recycler_view);
        // Forcing a layout creates the view holders; without it findViewHolderForAdapterPosition
        // can return null and the click would fail.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the profile from Genius and taps a category tile; returns the interview started for result, shown. */
    private InterviewActivity openInterview(int tilePosition) {
        // second_visit and the country and gender values are stored before launch, so the root
        // starts straight on Genius with a complete profile.
        prefs().edit().putString("country", "United Kingdom").putString("country_iso", "GB").putString("gender", "Male")
                .putBoolean("second_visit", true).commit();
        root = (RootActivity) startFromSplash();
        root.findViewById(R.id.profile_btn).performClick();
        idle(100);
        profile = (ProfileFragment) root.getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
        tile(profile, tilePosition).performClick();
        started = shadowOf(root).getNextStartedActivityForResult();
        // A category tile starts the interview for result with request code 102.
        assertEquals(102, started.requestCode);
        // The root is paused as it would be when another activity comes to the front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        // Building from the captured intent carries the category chosen by the tile into the
        // interview.
        InterviewActivity interview = Robolectric.buildActivity(InterviewActivity.class, started.intent).setup().get();
        // 1100 ms lets the opening transitions finish before any row is touched.
        idle(1100);
        return interview;
    }

    private static Fragment fragment(InterviewActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View row(InterviewActivity a, int position) {
        // Row 0 holds the question title and answer rows start at 1; the short idle lets a pending
        // adapter update lay the rows out.
        idle(100);
        RecyclerView list = (RecyclerView) fragment(a, QuestionsFragment.TAG).getView().findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(InterviewActivity a) {
        return ((TextView) row(a, 0).findViewById(R.id.text1)).getText().toString();
    }

    private static void click(InterviewActivity a, int id) {
        try {
            // The guard uses real time, so the test sleeps for real, 260 ms being just over the
            // 250 ms limit.
            Thread.sleep(260); // Next/Previous ignore taps within 250 ms
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        a.findViewById(id).performClick();
        idle(400);
    }

    private static void pickInDialog(int index) {
        idle(10);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selecting by index and then pressing the positive button mirrors a user's pick in a
        // single-choice list.
        d.setSelectedIndex(index);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle(10);
    }

    private static String dialogText() {
        idle(10);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The content text is read and the dialog is dismissed, so it does not stay over the
        // activity for later taps.
        String t = d.getContentView().getText().toString();
        d.dismiss();
        return t;
    }

    private static List<Answer> answers(int question) {
        return UserDataDao.getAnswersForQuestion(RuntimeEnvironment.getApplication(), question);
    }

    private static ParseUser signUp(String password) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername("u" + System.nanoTime() + "@example.com");
        user.setEmail(user.getUsername());
        user.setPassword(password);
        user.signUp();
        return user;
    }

    private static String remoteGender(ParseUser user) {
        try {
            // Any failure returns null, so callers that poll with idleUntil simply try again.
            return ParseUser.getQuery().get(user.getObjectId()).getString("gender");
        } catch (Exception e) {
            return null;
        }
    }

    /** Done: the result reaches the profile, whose tile and percentage show the new state. */
    private void done(InterviewActivity a, int category) {
        // Done appears only on the congratulation fragment, so the test waits for it first.
        idleUntil(() -> fragment(a, CongratulationFragment.TAG) != null);
        a.findViewById(R.id.done_btn).performClick();
        assertTrue(a.isFinishing());
        // The result code is the category id, and receiveResult hands it to the root as
        // onActivityResult would.
        assertEquals(category, shadowOf(a).getResultCode());
        shadowOf(root).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle(300);
    }

    @Test
    public void youCategoryAnsweredFromProfile() throws Exception {
        ParseUser user = signUp("secret1");
        // Tile 2 opens category 1.
        InterviewActivity a = openInterview(2);
        assertEquals(1, QuestionsFragment.categoryId);

        // Choosing Mum stores answer 2 for question 1 and sets the server-side gender to "Female".
        row(a, 2).performClick(); // q1 choice: Mum
        assertEquals(2, answers(1).get(0).answerId);
        idleUntil(() -> "Female".equals(remoteGender(user)));
        click(a, R.id.next_skip_btn);
        ((EditText) row(a, 1).findViewById(R.id.text1)).setText("Smith"); // q2 text
        assertEquals("Smith", answers(2).get(0).text);
        assertEquals("Smith", prefs().getString("last_name", null));
        click(a, R.id.next_skip_btn);
        ((EditText) row(a, 1).findViewById(R.id.text1)).setText("Jones"); // q3, shown for Mum
        assertEquals("Jones", answers(3).get(0).text);
        click(a, R.id.next_skip_btn);
        row(a, 1).performClick(); // q4 choice
        assertEquals(1, answers(4).size());
        // On the last question the Next button turns into Done.
        assertEquals(a.getString(R.string.done), ((TextView) a.findViewById(R.id.next_skip_btn)).getText().toString());
        click(a, R.id.next_skip_btn);

        done(a, 1);
        assertEquals(ProgressView.MAX_ANGLE, ((ProgressView) tile(profile, 2).findViewById(R.id.option_progress)).sweepAngle);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        idle(300);
        // 4 answered out of 29 gives 4 × 100 / 29 = 13 in integer division.
        assertEquals("13", ((TextView) profile.getView().findViewById(R.id.profile_complete_title)).getText().toString()); // 4 of 29
    }

    @Test
    public void dadSkipsMumQuestionAndUncheckResetsGender() throws Exception {
        ParseUser user = signUp("secret1");
        InterviewActivity a = openInterview(2);
        row(a, 1).performClick(); // Dad
        idleUntil(() -> "Male".equals(remoteGender(user)));
        click(a, R.id.next_skip_btn);
        String q2 = title(a);
        // With Dad chosen, q3 is skipped, so Next moves from q2 straight to q4 at position 3.
        click(a, R.id.next_skip_btn); // q2 -> q4, q3 skipped
        idle(300);
        assertEquals(3, QuestionsFragment.questionPosition);
        // Previous skips q3 too, landing back on q2.
        click(a, R.id.previous_btn); // q4 -> q2
        idle(300);
        assertEquals(q2, title(a));
        click(a, R.id.previous_btn);
        // Tapping the chosen option again deletes the answer, and the server-side gender becomes
        // the empty string.
        row(a, 1).performClick(); // uncheck Dad
        assertEquals(0, answers(1).size());
        idleUntil(() -> "".equals(remoteGender(user)));
    }

    @Test
    public void exclusiveNoneAnswer() {
        // Tile 5 opens the category whose q15 has answer 97 as "none".
        InterviewActivity a = openInterview(5); // TV, Film & Music: q15 with 97 = none
        row(a, 1).performClick();
        assertEquals(1, answers(15).size());
        RecyclerView list = (RecyclerView) fragment(a, QuestionsFragment.TAG).getView().findViewById(R.id.recycler_view);
        int count = list.getAdapter().getItemCount();
        // Choosing "none" replaces every other selection, leaving exactly one answer.
        row(a, count - 1).performClick(); // last variant: none (97)
        assertEquals(1, answers(15).size());
        assertEquals(97, answers(15).get(0).answerId);
        row(a, 1).performClick(); // any other drops "none"
        assertEquals(1, answers(15).size());
        assertTrue(answers(15).get(0).answerId != 97);
    }

    @Test
    public void originCountryStoredAsIso() {
        InterviewActivity a = openInterview(4);
        row(a, 1).performClick();
        // Index 2 is United Kingdom; the answer stores the ISO code "GB" while the row shows the
        // country name.
        pickInDialog(2); // "", United States, United Kingdom
        assertEquals("GB", answers(9).get(0).text);
        assertEquals("United Kingdom", ((TextView) row(a, 1).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void healthParentingLogsInWithForgotWrongAndEmptyPassword() throws Exception {
        ParseUser user = signUp("secret1");
        // Logging out makes the interview show the login and sign-up choice.
        ParseUser.logOut();
        InterviewActivity a = openInterview(3);
        a.findViewById(R.id.yes_login_btn).performClick();
        idle(100);
        ((EditText) a.findViewById(R.id.email_address_edit)).setText("nobody" + System.nanoTime() + "@example.com");
        a.findViewById(R.id.next_skip_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && a.getString(R.string.error_account_does_not_exist).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) a.findViewById(R.id.email_address_edit)).setText(user.getUsername());
        a.findViewById(R.id.next_skip_btn).performClick();
        // A known address moves to the login fragment, which has the password field.
        idleUntil(() -> fragment(a, "login_interview_fragment") != null && a.findViewById(R.id.password_edit) != null);

        // Pressing Next with an empty password shows a prompt instead of attempting a login.
        a.findViewById(R.id.next_skip_btn).performClick();
        assertEquals(a.getString(R.string.enter_password), dialogText());
        ((EditText) a.findViewById(R.id.password_edit)).setText("wrong");
        a.findViewById(R.id.next_skip_btn).performClick();
        idleUntil(() -> a.getString(R.string.error_password_not_valid).equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();

        // Forgot password sends a reset mail, and the test then checks the mail outbox file on
        // disk for the user's address.
        a.findViewById(R.id.forgot_password).performClick();
        idle(10);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> a.getString(R.string.forgot_success_text).equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        String outbox = new String(Files.readAllBytes(Paths.get("/tmp/ralrimex-parse/data/mail/outbox.jsonl")));
        assertTrue(outbox.contains(user.getUsername()));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) a.findViewById(R.id.password_edit)).setText("secret1");
        a.findViewById(R.id.next_skip_btn).performClick();
        idleUntil(() -> fragment(a, CongratulationFragment.TAG) != null);
        assertTrue(prefs().getBoolean("logged_in", false));
        assertEquals(user.getUsername(), prefs().getString("parse_email", null));
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        // This category returns result code 7, and its tile at position 3 is then full.
        done(a, 7);
        assertEquals(ProgressView.MAX_ANGLE, ((ProgressView) tile(profile, 3).findViewById(R.id.option_progress)).sweepAngle);

        // Opened again while logged in: straight to the congratulation with the account.
        InterviewActivity again = Robolectric.buildActivity(InterviewActivity.class, started.intent).setup().get();
        idle(1100);
        assertNotNull(fragment(again, CongratulationFragment.TAG));
        assertEquals(again.getString(R.string.you_are_logged_in) + again.getString(R.string.mail) + ": " + user.getUsername(),
                ((TextView) again.findViewById(R.id.congratulation_desc)).getText().toString());
    }

    @Test
    public void healthParentingSignsUpNewAccount() throws Exception {
        ParseUser taken = signUp("secret1");
        ParseUser.logOut();
        InterviewActivity a = openInterview(3);
        a.findViewById(R.id.no_login_btn).performClick();
        idle(100);
        ((EditText) a.findViewById(R.id.email_address_edit)).setText(taken.getUsername());
        // Signing up with an address already in use must show the address-taken error.
        a.findViewById(R.id.next_skip_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && a.getString(R.string.error_email_already_used).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();

        String email = "u" + System.nanoTime() + "@example.com";
        ((EditText) a.findViewById(R.id.email_address_edit)).setText(email);
        a.findViewById(R.id.next_skip_btn).performClick();
        idleUntil(() -> fragment(a, "signup_interview_fragment") != null && a.findViewById(R.id.verify_password_edit) != null);
        ((EditText) a.findViewById(R.id.password_edit)).setText("secret2");
        ((EditText) a.findViewById(R.id.verify_password_edit)).setText("secret3");
        a.findViewById(R.id.next_skip_btn).performClick();
        assertEquals(a.getString(R.string.error_pass_match), dialogText());
        ((EditText) a.findViewById(R.id.verify_password_edit)).setText("secret2");
        a.findViewById(R.id.next_skip_btn).performClick();
        idleUntil(() -> fragment(a, CongratulationFragment.TAG) != null && prefs().getBoolean("logged_in", false));
        assertEquals(email, prefs().getString("parse_email", null));
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        ParseUser.logOut();
        // Logging in again with the new credentials shows the account exists on the server with
        // that email.
        assertEquals(email, ParseUser.logIn(email, "secret2").getEmail());
    }

    /** Family: partner (q39, added by the code after q33 = Yes), children's number and names, siblings' names. */
    @Test
    public void familyCategoryAnsweredFromProfile() {
        InterviewActivity a = openInterview(8);
        // Tile 8 opens category 6.
        assertEquals(6, QuestionsFragment.categoryId);
        row(a, 1).performClick(); // q33: Yes
        assertEquals(268, answers(33).get(0).answerId);
        click(a, R.id.next_skip_btn);
        // Answering Yes inserts the partner question q39 right after q33.
        assertEquals(a.getString(R.string.husband_partner_question), title(a));
        ((EditText) row(a, 1).findViewById(R.id.text1)).setText("Sam");
        assertEquals("Sam", answers(39).get(0).text);
        click(a, R.id.next_skip_btn);
        row(a, 1).performClick(); // q34 number: "", 0..10
        // The number list holds an empty entry plus 0 to 10, 12 items in all. Index 3 maps as "" →
        // 0, "0" → 1, "1" → 2, "2" → 3, so the stored answer is "2".
        assertEquals(12, ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        pickInDialog(3);
        assertEquals("2", answers(34).get(0).text);
        click(a, R.id.next_skip_btn);
        // The title row plus one name row per child: 2 children give 3 items.
        assertEquals(3, list(a).getAdapter().getItemCount()); // q35: one row per child
        type(row(a, 1), "Ann");
        type(row(a, 2), "Ben");
        // Names are stored joined, each followed by a newline.
        assertEquals("Ann\nBen\n", answers(35).get(0).text);
        click(a, R.id.next_skip_btn);
        assertEquals(a.getString(R.string.question_sibling_names), title(a)); // q36
        EditText sibling = type(row(a, 1), "Cat");
        // After "Cat" the list has the title, the filled row and a new empty row, 3 items in all.
        sibling.onEditorAction(EditorInfo.IME_ACTION_DONE); // a filled last row gets a new empty one
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("Cat\n", answers(36).get(0).text);
        click(a, R.id.next_skip_btn);
        row(a, 1).performClick(); // q37
        click(a, R.id.next_skip_btn);
        row(a, 1).performClick(); // q38
        assertEquals(a.getString(R.string.done), ((TextView) a.findViewById(R.id.next_skip_btn)).getText().toString());
        click(a, R.id.next_skip_btn);

        done(a, 6);
        assertEquals(ProgressView.MAX_ANGLE, ((ProgressView) tile(profile, 8).findViewById(R.id.option_progress)).sweepAngle);
    }

    @Test
    public void familyNoPartnerAndNoChildrenSkipAndClear() {
        InterviewActivity a = openInterview(8);
        // Answers left from an earlier visit, which a No and a zero-children choice must clear.
        UserDataDao.insertOrUpdateAnswer(a, 39, "Sam"); // left from an earlier visit
        UserDataDao.insertOrUpdateAnswer(a, 35, "Ann\n");
        row(a, 2).performClick(); // q33: No
        assertEquals(269, answers(33).get(0).answerId);
        click(a, R.id.next_skip_btn);
        idle(300);
        // No skips q39, so Next lands on q34 at position 2.
        assertEquals(2, QuestionsFragment.questionPosition); // q34, q39 skipped
        assertEquals(1, answers(39).size()); // "Sam" dropped; a skipped question reads as one empty answer
        assertEquals("", answers(39).get(0).text);
        row(a, 1).performClick();
        // Index 1 is "0", so q35 is skipped and cleared to the empty string.
        pickInDialog(1); // 0 children
        click(a, R.id.next_skip_btn);
        idle(300);
        // Position 4 is q36 because q35 was skipped.
        assertEquals(4, QuestionsFragment.questionPosition); // q36, q35 skipped
        assertEquals("", answers(35).get(0).text);
        // Previous skips the empty q35 and then the skipped q39, going back through q34 to q33 at
        // position 0.
        click(a, R.id.previous_btn); // q35 empty: back to q34
        idle(300);
        assertEquals(2, QuestionsFragment.questionPosition);
        click(a, R.id.previous_btn); // q33 = No: back to q33
        idle(300);
        assertEquals(0, QuestionsFragment.questionPosition);
    }

    private static RecyclerView list(InterviewActivity a) {
        return (RecyclerView) fragment(a, QuestionsFragment.TAG).getView().findViewById(R.id.recycler_view);
    }

    /** A special row stores what is typed while it has focus. */
    private static EditText type(View row, String text) {
        EditText edit = (EditText) row.findViewById(R.id.text1);
        // Focus is requested before setting the text.
        edit.requestFocus();
        edit.setText(text);
        return edit;
    }
}
