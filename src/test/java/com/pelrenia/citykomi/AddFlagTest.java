/*
 * Robolectric tests that drive AddFlagActivity through its report steps against a server started
 * by KomiSetup, with the app registered beforehand. The first test fills every step and checks the
 * JSON the server received and the stored flag. It then delivers a push so the app reads the
 * answer and updates that flag. The second test checks that empty steps do not advance, that the
 * kuchi can be changed from the first step, and that back asks before quitting without sending
 * anything. Each helper idles the main looper or waits, so posted fragment changes and dialogs
 * exist before they are read.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrenia.citykomi.app.Start384Test;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Flag;
import com.pelrenia.citykomi.common.service.CitykomiFirebaseMessagingService;
import com.pelrenia.citykomi.ui.addFlag.AddFlagActivity;
import com.pelrenia.citykomi.ui.addFlag.AddFlagSelectKuchiFragment;
import com.pelrenia.citykomi.ui.addFlag.FlagConfirmFragment;
import com.pelrenia.citykomi.ui.addFlag.FlagDetailFragment;
import com.pelrenia.citykomi.ui.addFlag.FlagFragment;
import com.pelrenia.citykomi.ui.addFlag.FlagKuchiFragment;
import com.pelrenia.citykomi.ui.addFlag.FlagOptionsFragment;
import com.pelrenia.citykomi.ui.addFlag.FlagSummaryFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import servicestub.ServiceServer;
import viewmodel.AddFlagViewModel;

/** Job 34: a report (flag) through its steps to the service, and its answer by push. */
@RunWith(RobolectricTestRunner.class)
public class AddFlagTest {

    private ServiceServer server;
    private Application app;
    private AddFlagActivity screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned server is stopped in tearDown; its data() holds what the app sent.
        server = KomiSetup.start();
        // Registers the app first, so an app id exists for the flag calls.
        AddSubscriptionsTest.registered(app);
        // setup() moves the activity to resumed, so its first step fragment can attach.
        screen = Robolectric.buildActivity(AddFlagActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after every test, so each test starts a fresh process state.
        Start384Test.endProcess();
    }

    /** The step shown, once it is of that class. */
    private <T extends Fragment> T step(Class<T> type) {
        // Fragment changes are posted, so this waits for the container to hold the expected class
        // before casting.
        Waits.until(() -> type.isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.add_flag_fragment_container)), 10);
        return type.cast(screen.getSupportFragmentManager().findFragmentById(R.id.add_flag_fragment_container));
    }

    private static ViewGroup fields(Fragment step) {
        return step.requireView().findViewById(R.id.flag_step_content);
    }

    private static void click(Fragment step, int button) {
        step.requireView().findViewById(button).performClick();
        // Idling the main looper runs everything the click posted, such as a fragment transaction,
        // before the caller looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Flag stored(String id) throws Exception {
        // The read is queued on the database executor and get() blocks until it is done, so the
        // test thread never touches the database itself.
        return CitykomiDatabase.databaseExecutor.submit(() -> CitykomiDatabase.getInstance(
                RuntimeEnvironment.getApplication()).getFlagDao().getById(id)).get();
    }

    private static void answerDialog(int button) {
        // The dialog is shown asynchronously; this waits until it is both the latest and showing
        // before pressing a button.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flagSentThroughItsStepsIsStoredThenItsAnswerArrivesByPush() throws Exception {
        // one kuchi (the town hall) takes reports: the first step is the category
        FlagFragment category = step(FlagFragment.class);
        // Two categories belong to the single kuchi that accepts reports.
        RadioGroup categories = (RadioGroup) fields(category).getChildAt(0);
        assertEquals(2, categories.getChildCount());
        // The second button is category 1, checked as category_id below.
        categories.getChildAt(1).performClick(); // Voirie
        click(category, R.id.flag_step_next);
        FlagDetailFragment detail = step(FlagDetailFragment.class);
        ((TextView) fields(detail).getChildAt(0)).setText("Street light out");
        click(detail, R.id.flag_step_next);
        FlagOptionsFragment options = step(FlagOptionsFragment.class);
        ((TextView) fields(options).getChildAt(0)).setText("2 rue Haute");
        ((TextView) fields(options).getChildAt(2)).setText("Valbourg");
        click(options, R.id.flag_step_next);
        FlagConfirmFragment confirm = step(FlagConfirmFragment.class);
        String recap = ((TextView) confirm.requireView().findViewById(R.id.flag_confirm_recap)).getText().toString();
        assertTrue(recap.contains("Voirie") && recap.contains("Street light out") && recap.contains("2 rue Haute"));
        click(confirm, R.id.flag_step_next);
        FlagKuchiFragment kuchi = step(FlagKuchiFragment.class);
        assertTrue(((TextView) fields(kuchi).getChildAt(0)).getText().toString().startsWith("Mairie - Accueil"));
        // Sends the report; the summary step appears only once submit's callback has run.
        click(kuchi, R.id.flag_step_next);
        step(FlagSummaryFragment.class);
        // The activity reports success with result code 1.
        assertEquals(1, shadowOf(screen).getResultCode());

        // The draft id links what the server received, the stored flag and the later push.
        String id = new ViewModelProvider(screen).get(AddFlagViewModel.class).draftFlag.id;
        JSONObject sent = server.data().flag(id);
        assertEquals(11, sent.getLong("kuchi_id"));
        assertEquals(1, sent.getLong("category_id"));
        assertEquals("Street light out", sent.getString("description"));
        assertEquals("Valbourg", sent.getString("city"));
        // Status 0 is what a just-sent flag is stored with.
        assertEquals(0, stored(id).status);

        // later the town hall answers; its push has the app read the answer
        server.data().answerFlag(id, "Repaired on Monday");
        // Built and created directly so the test can call onMessageReceived with a message of its
        // own.
        CitykomiFirebaseMessagingService service = Robolectric.buildService(CitykomiFirebaseMessagingService.class).create().get();
        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("id", id)
                .addData("senderId", "11").addData("sender", "Mairie - Accueil").addData("group", "Mairie de Valbourg")
                .addData("title", "Your report was answered").addData("type", "2").build();
        // Delivered on a separate thread, as push messages arrive off the main thread. join makes
        // the asserts below see the database writes it made.
        Thread delivery = new Thread(() -> service.onMessageReceived(push));
        delivery.start();
        delivery.join();
        assertEquals("Repaired on Monday", stored(id).answerText);
        // The push moves the stored flag from status 0 to 2 and stores the answer the server held.
        assertEquals(2, stored(id).status);
    }

    @Test
    public void stepsNeedTheirAnswersAndBackAsksBeforeQuitting() {
        FlagFragment category = step(FlagFragment.class);
        click(category, R.id.flag_step_next);
        // Next with no category chosen stays on the same step.
        assertTrue(step(FlagFragment.class).isAdded());
        // another kuchi can be chosen from the first step
        click(category, R.id.flag_step_previous);
        ExpandableListView kuchis = step(AddFlagSelectKuchiFragment.class).requireView().findViewById(R.id.add_flag_kuchi_select_listview);
        // The kuchi list loads in the background; this waits until its single group appears.
        assertTrue(Waits.until(() -> kuchis.getExpandableListAdapter().getGroupCount() == 1, 10));
        assertEquals("Mairie de Valbourg", kuchis.getExpandableListAdapter().getGroup(0));
        kuchis.getExpandableListAdapter().getChildView(0, 0, true, null, kuchis).findViewById(R.id.subscription_child_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        category = step(FlagFragment.class);
        ((RadioGroup) fields(category).getChildAt(0)).getChildAt(0).performClick();
        click(category, R.id.flag_step_next);
        FlagDetailFragment detail = step(FlagDetailFragment.class);
        click(detail, R.id.flag_step_next);
        // Next with an empty description keeps the detail step.
        assertTrue(step(FlagDetailFragment.class).isAdded());

        screen.onBackPressed();
        // The negative answer keeps the screen open.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Quitting before confirming leaves the server with no flag under the draft id.
        assertEquals(null, server.data().flag(new ViewModelProvider(screen).get(AddFlagViewModel.class).draftFlag.id));
    }
}
