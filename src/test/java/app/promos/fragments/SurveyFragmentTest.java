/*
 * Drives a survey screen in Robolectric the way a TV remote would: a test builds a section around
 * a Survey, shows SurveyFragment in a FragmentActivity, presses keys, and checks which pager page
 * is current and what it shows. The helpers share the activity and fragment fields, which show
 * sets and press, assertPage, pageText and idle read, so show (or an equivalent setup) must run
 * first in each test. press sends each key to the focused window and moves the focus itself when
 * no view used an arrow. idle runs the main looper and draws frames, and waitFor repeats idle
 * until background loading or submitting finishes. Other tests check condition evaluation, the CSV
 * parser, a refused submit, a USB import, and the JSON body the stub backend receives.
 */
package app.promos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.PromoPrefsStore;
import app.core.SurveyParser;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.ContentType;
import com.draratro.dtv.promos.model.QuestionAnswerResult;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.Sections;
import com.draratro.dtv.promos.model.Survey;
import com.draratro.dtv.promos.model.SurveyQA;
import com.draratro.dtv.promos.model.SurveyResponses;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PromoBackend;
import survey.ui.AddTestSurveyFragment;
import survey.ui.SubmitSurveyFragment;
import survey.ui.SurveyQuestionFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SurveyFragmentTest {
    /**
     * Key codes for press and for the key sequences in the tests; OK is the d-pad centre key.
     */
    static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_DPAD_CENTER;

    /**
     * Set by show or directly by a test; press and idle use its window whenever no dialog is
     * showing.
     */
    FragmentActivity activity;
    /**
     * Set by show; the assertion helpers read its pager, adapter, arrows and view model.
     */
    SurveyFragment fragment;

    @Test
    public void takesTheSurveyWithKeysAndSubmitsIt() {
        // The stub backend keeps the requests it has received, so it is reset here for the
        // single-POST count below to see only this test's submit.
        PromoBackend.reset();
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.setServiceBaseUrl(PromoBackend.URL);
        prefs.setEmail("viewer@example.com");
        Survey survey = survey("survey_tv");
        // The survey holds no questions in memory; they come from the CSV at the backend, which is
        // why the test waits for pagerAdapter below.
        survey.setSurveyQuestionsUrl(PromoBackend.URL + "/survey.csv");
        survey.setPrivacyPolicyUrl(PromoBackend.URL + "/pages/privacy_policy.html");
        survey.setTermsAndConditionsUrl(PromoBackend.URL + "/pages/terms.html");
        survey.setAdditionalFields(Arrays.asList("email"));
        show(survey);
        waitFor(() -> fragment.pagerAdapter != null);
        // Sixteen pages: the help page at 0, the questions, and the thank-you page at 15.
        assertEquals(16, fragment.pagerAdapter.getCount());
        assertEquals(View.INVISIBLE, fragment.leftArrow.getVisibility());

        press(OK);                                  // help page: the right arrow has the focus
        assertPage(1, "Do you watch TV every day?");
        press(OK, OK);                              // "No", then the right arrow
        assertPage(3, "How likely are you to recommend this TV?");   // q2 asks only who watches every day
        press(KeyEvent.KEYCODE_BACK);               // Back first goes to the left arrow
        assertTrue(fragment.leftArrow.isFocused());
        press(RIGHT, RIGHT, RIGHT, OK, OK);         // "3" of 1..5
        assertPage(4, "Which services do you use?");
        press(OK, DOWN, OK, RIGHT, OK);             // Movies and Sports
        assertPage(5, "How easy is the remote to use?");
        press(RIGHT, RIGHT, RIGHT, OK, OK);         // "4"
        assertPage(6, "Rate the picture quality");
        press(RIGHT, RIGHT, RIGHT, OK, OK);         // three stars
        assertPage(7, "Where is the TV?");
        // The right arrow stays disabled until a choice is made on this page.
        assertFalse(fragment.rightArrow.isEnabled());
        press(OK, DOWN, DOWN, OK, OK);              // the spinner's list: "Bedroom"
        assertPage(8, "How do you rate these?");
        press(OK, DOWN, RIGHT, OK, OK);             // Sound: Bad, Picture: Good
        assertPage(9, "When do you use these?");
        press(RIGHT, OK, RIGHT, OK);                // Apps: Evening
        assertPage(10, "Rank these");
        press(DOWN, OK, UP, RIGHT, OK, OK);         // Design first, Price second
        assertPage(11, "What would you improve?");
        assertFalse(fragment.rightArrow.isEnabled());   // a required text left empty is refused
        // Pressing the disabled arrow anyway leaves the pager on the same page.
        press(RIGHT, OK);
        assertPage(11, "What would you improve?");
        // type sends one key per character to the focused text field.
        type("more apps");
        press(RIGHT, OK);
        assertPage(12, "Your email address");
        type("me@tv");
        assertFalse(fragment.rightArrow.isEnabled());   // not an address yet
        type(".com");
        press(RIGHT, OK);
        assertPage(13, "Privacy Policy");
        // The policy text comes from the backend page in the background, so the test waits until
        // it is shown.
        waitFor(() -> pageText(13, R.id.privacytext).contains("Privacy policy"));
        press(OK);                                  // Accept
        assertPage(14, "Send your answers");
        // The submit page hides the right arrow, so only its Submit button moves on.
        assertEquals(View.INVISIBLE, fragment.rightArrow.getVisibility());
        press(OK);                                  // Submit
        // The submit is a POST to the stub, and the pager reaches the last page only after the
        // reply, hence the wait.
        waitFor(() -> fragment.questionPager.getCurrentItem() == 15);
        assertPage(15, "Thank you for taking the survey!");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.survey_submit_completed), ShadowToast.getTextOfLatestToast());
        // A successful submit records the survey id as taken.
        assertTrue(prefs.isSurveyTaken("survey_tv"));
        press(KeyEvent.KEYCODE_BACK);               // no arrows left: Back leaves
        assertTrue(activity.isFinishing());

        // Exactly one POST must reach the survey endpoint. Its JSON body carries the survey id,
        // the stored email, the time spent and one response entry per answered question or matrix
        // row.
        List<PromoBackend.Request> posts = PromoBackend.received("POST", "/survey");
        assertEquals(1, posts.size());
        JsonObject body = posts.get(0).json();
        assertEquals("survey_tv", body.get("surveyId").getAsString());
        assertEquals("viewer@example.com", body.get("email").getAsString());
        // idle advances the looper clock by 800 ms per call, so time passes between the start of
        // the survey and its submit.
        assertTrue(body.get("timeSpent").getAsInt() > 0);
        JsonArray responses = body.getAsJsonArray("responses");
        // Choice ids are zero-based: "No" on q1 is recorded as 0, and the "3" picked on q3 as 2.
        assertEquals("[0]", choices(responses, "q1", null));
        // q2 was skipped by its condition, so it has no entry and choices returns null.
        assertEquals(null, choices(responses, "q2", null));
        assertEquals("[2]", choices(responses, "q3", null));
        // Movies and Sports are the first two choices, recorded together as 0 and 1.
        assertEquals("[0, 1]", choices(responses, "q4", null));
        assertEquals("[3]", choices(responses, "q5", null));
        assertEquals("[3]", choices(responses, "q6", null));
        assertEquals("[1]", choices(responses, "q7", null));
        // Matrix answers are stored one entry per row, told apart by sectionId. Row 0 (Sound) got
        // choice 0 (Bad), and row 1 (Picture) got choice 1 (Good).
        assertEquals("[0]", choices(responses, "q8", "0"));
        assertEquals("[1]", choices(responses, "q8", "1"));
        assertEquals("[1]", choices(responses, "q9", "0"));
        assertEquals("[1]", choices(responses, "q10", "0"));
        assertEquals("[0]", choices(responses, "q10", "1"));
        assertEquals("more apps", answer(responses, "q11", null).get("text").getAsString());
        assertEquals("me@tv.com", answer(responses, "q12", null).get("text").getAsString());
    }

    /** A TV with a USB drive mounted: the drive is the second external files directory. */
    public static class UsbActivity extends FragmentActivity {
        @Override
        public File[] getExternalFilesDirs(String type) {
            // The first entry stays the app's own external directory; the second is a plain folder
            // under the cache, which the test fills with survey.csv.
            return new File[] {getExternalFilesDir(type), new File(getCacheDir(), "usb")};
        }
    }

    @Test
    public void importsTheTestSurveyFromUsb() throws Exception {
        // Grants the storage read permission before the import runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(UsbActivity.class).setup().get();
        // Index 1 is the folder that UsbActivity reports as the drive.
        File usb = activity.getExternalFilesDirs(null)[1];
        usb.mkdirs();
        // The header and a single question row of type text, with all twelve columns filled.
        Files.write(new File(usb, "survey.csv").toPath(), ("qID,qType,title,description,hasNone,noneText,condition,randomize,p,s,h1,h2\n"
                + "t1,text,Imported question,,false,,,,0,0,0,0\n").getBytes(StandardCharsets.UTF_8));
        AddTestSurveyFragment settingsRow = new AddTestSurveyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settingsRow).commitNow();
        idle();
        assertEquals("Add Test Survey", settingsRow.actionText.getText().toString());
        // OK on the focused row container starts the copy. The toast and the new label are checked
        // with no wait, so the copy completes within press.
        activity.findViewById(R.id.addsurvey_container).requestFocus();
        press(OK);
        assertEquals("Survey file copied.", ShadowToast.getTextOfLatestToast());
        assertEquals("Delete Test Survey", settingsRow.actionText.getText().toString());
        // The import's broadcast must be the first one the application recorded.
        assertEquals("local_broadcast_survey_import_change",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // createSurveyTest builds a section for the copied survey; its page 0 is the imported
        // question, with no help page before it.
        SectionItem section = Sections.createSurveyTest(activity);
        fragment = SurveyFragment.create(section);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.pagerAdapter != null);
        assertPage(0, "Imported question");
    }

    @Test
    public void conditionsSkipByOrAndNot() {
        // The condition of q3 is quoted because it holds a comma. A comma list is an OR of terms,
        // & joins terms with AND, ! negates a term, and a term is a question id and a choice id.
        // q6's term "q1" names no choice.
        show("s1", "qID,qType,title,description,hasNone,noneText,condition,randomize,p,s,h1,h2\n"
                + "q1,bool,Watch?,,false,,,,0,0,0,0\n"
                + "q2,bool,Daily?,,false,,,,0,0,0,0\n"
                + "q3,info,Or,,false,,\"q1.1,q1.2\",,0,0,0,0\n"
                + "q4,info,And,,false,,q1.1&q2.0,,0,0,0,0\n"
                + "q5,info,Not,,false,,!q1.1,,0,0,0,0\n"
                + "q6,info,Bad term,,false,,q1,,0,0,0,0\n");
        // Answers are put straight into the view model under the survey id and page index, so no
        // keys are needed; evaluateCondition takes a page index, so index 2 is q3.
        fragment.viewModel.putData("s1", 0, new SurveyResponses(result("q1", "1")));
        // With q1 answered 1: q3 holds (1 is one of 1 and 2), q4 fails since q2 has no answer, q5
        // fails on !q1.1, and q6 fails.
        assertTrue(fragment.evaluateCondition(2));
        assertFalse(fragment.evaluateCondition(3));
        assertFalse(fragment.evaluateCondition(4));
        assertFalse(fragment.evaluateCondition(5));
        fragment.viewModel.putData("s1", 1, new SurveyResponses(result("q2", "0")));
        // Once q2 is answered 0, q1.1&q2.0 holds, so q4 passes.
        assertTrue(fragment.evaluateCondition(3));
        // Clearing page 0 removes q1's answer: the OR in q3 now fails, and !q1.1 in q5 now holds.
        fragment.clearAnswer(0);
        assertFalse(fragment.evaluateCondition(2));
        assertTrue(fragment.evaluateCondition(4));
    }

    @Test
    public void refusedSubmitKeepsTheSurveyOpen() {
        PromoBackend.reset();
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.setServiceBaseUrl(PromoBackend.URL);
        // With an empty survey id, the submit question is page 0 and the OK below reaches its
        // button with no other keys.
        show("", "qID,qType,title,description,hasNone,noneText,condition,randomize,p,s,h1,h2\n"
                + "q1,submit,Send,,false,,,,0,0,0,0\n"
                + "q2,info,Thanks,,false,,,,0,0,0,0\n");
        press(OK);
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.survey_submit_error).equals(ShadowToast.getTextOfLatestToast()));
        // The POST did reach the stub, and its error reply shows the error toast. The pager stays
        // on the submit page with the button enabled again, and the survey is not recorded as
        // taken.
        assertEquals(1, PromoBackend.received("POST", "/survey").size());
        assertEquals(0, fragment.questionPager.getCurrentItem());
        assertTrue(((SubmitSurveyFragment) fragment.pagerAdapter.instantiateItem(fragment.questionPager, 0)).submitButton.isEnabled());
        assertFalse(prefs.isSurveyTaken(""));
    }

    @Test
    public void parserOrdersAnswersAndStopsAtABadRow() {
        // Row q1 fills the twelve header columns: hasNone true with text None, randomize 1-3, p=4
        // primary answers, s=1 secondary answer, h1=2. Its answers a, b, c, d and side follow. Row
        // q2 has an unknown type.
        List<SurveyQA> questions = SurveyParser.readSurveyQuestions(RuntimeEnvironment.getApplication(), new ByteArrayInputStream((
                "qID,qType,title,description,hasNone,noneText,condition,randomize,p,s,h1,h2\n"
                + "q1,multiple_choice,Pick,,true,None,,1-3,4,1,2,0,a,b,c,d,side\n"
                + "q2,no_such_type,Broken,,false,,,,0,0,0,0\n"
                + "q3,info,Never read,,false,,,,0,0,0,0\n").getBytes(StandardCharsets.UTF_8)));
        // Parsing stops at the q2 row, so q3 is never read and only q1 comes back.
        assertEquals(1, questions.size());
        SurveyQA qa = questions.get(0);
        // hasNone appends its text after the four primary answers, giving five.
        assertEquals(Arrays.asList("a", "b", "c", "d", "None"), qa.getAnswersPrimary());
        assertEquals(Arrays.asList("side"), qa.getAnswersSecondary());
        assertEquals(2, qa.getDefaultPrimaryHighlight());
        // Randomize 1-3 shuffles only positions 1 to 3: position 0 keeps answer 0, and position 4
        // keeps the None answer at index 4.
        List<Integer> order = qa.getDisplayOrder();
        assertEquals(Integer.valueOf(0), order.get(0));
        assertEquals(Integer.valueOf(4), order.get(4));
        // The shuffle is random, so only the set of ids at positions 1 to 3 is checked, after
        // sorting a copy.
        assertEquals(Arrays.asList(1, 2, 3), sorted(order.subList(1, 4)));
    }

    static List<Integer> sorted(List<Integer> list) {
        // Sorts a copy, so the display order list itself is left as it was.
        List<Integer> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    /**
     * Builds an answer to one question with a single chosen choice id, in the form putData takes.
     */
    static QuestionAnswerResult result(String qid, String choiceId) {
        QuestionAnswerResult result = new QuestionAnswerResult();
        result.questionId = qid;
        QuestionAnswerResult.Choice choice = new QuestionAnswerResult.Choice();
        choice.choiceId = choiceId;
        // A mutable list, in case the code under test adds to or removes from the choices.
        result.choices = new ArrayList<>(Arrays.asList(choice));
        return result;
    }

    /**
     * Returns the choice ids of the matching answer in List.toString form, such as "[0, 1]", or
     * null when no answer matches.
     */
    static String choices(JsonArray responses, String qid, String sectionId) {
        JsonObject answer = answer(responses, qid, sectionId);
        if (answer == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement choice : answer.getAsJsonArray("choices")) {
            ids.add(choice.getAsJsonObject().get("choiceId").getAsString());
        }
        return ids.toString();
    }

    /**
     * Returns the first entry with the question id; when sectionId is given, that field must match
     * too. Returns null when nothing matches. With a null sectionId, any row of a matrix question
     * matches.
     */
    static JsonObject answer(JsonArray responses, String qid, String sectionId) {
        for (JsonElement e : responses) {
            JsonObject answer = e.getAsJsonObject();
            if (answer.get("questionId").getAsString().equals(qid)
                    && (sectionId == null || answer.get("sectionId").getAsString().equals(sectionId))) {
                return answer;
            }
        }
        return null;
    }

    // ---- helpers: the survey section, and a user's remote

    static Survey survey(String sid) {
        // Name and sid are both the given id; isSurveyTaken is later checked with that id.
        Survey survey = new Survey();
        survey.setName(sid);
        survey.setSid(sid);
        return survey;
    }

    /**
     * Wraps the survey in a category inside a survey-type section, the structure
     * SurveyFragment.create takes.
     */
    void show(Survey survey) {
        Category category = new Category();
        category.setChild(new ArrayList<>(Arrays.asList(survey)));
        SectionItem section = new SectionItem();
        section.setName("section_survey");
        section.setType(ContentType.survey);
        section.setChild(new ArrayList<>(Arrays.asList(category)));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = SurveyFragment.create(section);
        // commitNow attaches the fragment at once, and idle then lets its first layout and focus
        // settle before any key is pressed.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    /** Shows a survey whose questions are given as CSV, as processSurveyCSV would leave them. */
    void show(String sid, String csv) {
        Survey survey = survey(sid);
        // The questions are set before the fragment starts, so tests that use this overload press
        // keys and read the view model without waitFor.
        survey.setSurveyQAS(SurveyParser.readSurveyQuestions(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8))));
        show(survey);
    }

    /**
     * Checks both the pager position and the page's title. instantiateItem is used to get the
     * fragment at that position.
     */
    void assertPage(int page, String title) {
        assertEquals(page, fragment.questionPager.getCurrentItem());
        SurveyQuestionFragment current = (SurveyQuestionFragment) fragment.pagerAdapter.instantiateItem(fragment.questionPager, page);
        assertEquals(title, current.getQuestionView().getText().toString());
    }

    /**
     * Reads a view that the page class does not expose, by id; the page's view must already exist.
     */
    String pageText(int page, int id) {
        Fragment current = (Fragment) fragment.pagerAdapter.instantiateItem(fragment.questionPager, page);
        return ((TextView) current.getView().findViewById(id)).getText().toString();
    }

    /** Presses keys as the remote does: the focused window gets them, and unused arrows move the focus. */
    void press(int... codes) {
        for (int code : codes) {
            // A showing dialog, such as a spinner's list, has its own window, so keys go to its
            // decor view instead of the activity's.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            // The focus is read before dispatch so that an unused arrow moves it on from the view
            // that had it.
            View focused = root.findFocus();
            // The key counts as used if either the down or the up event was consumed.
            boolean used = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            used |= root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Only the four arrows map to a focus direction. OK, Back and letters are never moved
            // by hand.
            int direction = code == RIGHT ? View.FOCUS_RIGHT : code == LEFT ? View.FOCUS_LEFT
                    : code == UP ? View.FOCUS_UP : code == DOWN ? View.FOCUS_DOWN : 0;
            if (!used && direction != 0 && focused != null) {
                View next = focused.focusSearch(direction);
                if (next != null) {
                    next.requestFocus(direction);
                }
            }
            // Idles after each key so clicks, page changes and dialogs settle before the next key.
            idle();
        }
    }

    void type(String text) {
        for (char c : text.toCharArray()) {
            // Maps lower-case letters by offset from KEYCODE_A, so 'm' gives KEYCODE_A + 12. It
            // handles only lower-case letters, '@', '.' and space.
            press(c == '@' ? KeyEvent.KEYCODE_AT : c == '.' ? KeyEvent.KEYCODE_PERIOD : c == ' ' ? KeyEvent.KEYCODE_SPACE
                    : KeyEvent.KEYCODE_A + (c - 'a'));
        }
    }

    /** Lets time pass as on the TV: the main looper runs and the screen draws its frames. */
    void idle() {
        // A 1x1 canvas is enough to run the view tree's draw pass.
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Four frames of 200 ms give 800 ms of looper time per call.
        for (int frame = 0; frame < 4; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The activity is null only until a test sets it, and then only the looper runs.
            if (activity != null) {
                activity.getWindow().getDecorView().draw(screen);
            }
        }
    }

    /** Runs the main looper while background work (the CSV load, the tasks) finishes. */
    void waitFor(BooleanSupplier done) {
        // At most 1000 rounds, each idling and then sleeping 25 ms of real time so that background
        // threads can progress.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked failure, since the supplier-based loop cannot
                // throw checked exceptions.
                throw new IllegalStateException(e);
            }
        }
        // If the condition never held within the rounds, the test fails here.
        assertTrue(done.getAsBoolean());
    }
}
