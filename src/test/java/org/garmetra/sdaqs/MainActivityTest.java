/*
 * Checks member creation end to end. The test starts the member backend on port 8089 and ignores
 * start's false result, so an already-running backend is reused. It submits the same form twice
 * with one mobile number, expecting a created id first and then the backend's duplicate-mobile
 * refusal.
 */
package org.garmetra.sdaqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.MemberBackend;

/** Member creation from the form, against the member backend stand-in (started here unless it already runs). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void createsMemberThenRefusesTheSameMobile() throws Exception {
        MemberBackend.start(8089);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The backend keeps members in memory for its lifetime, so a time-based number keeps the
        // first create from colliding on reruns, e.g. a remainder of 23456789 gives "0723456789".
        String mobile = "07" + System.nanoTime() % 100_000_000L;

        String created = create(activity, mobile);
        assertTrue(created, created.matches("Member created, id \\d+"));
        assertEquals("Refused: mobile number " + mobile + " is already taken", create(activity, mobile));
    }

    /**
     * Fills the seven form inputs in order, clicks create, and polls up to 200 times 50 ms (10 s),
     * returning the result text, which is empty on timeout.
     */
    private static String create(MainActivity activity, String mobile) throws InterruptedException {
        int[] fields = {R.id.newMemberNameInput, R.id.newMemberMobileInput, R.id.newMemberEmailInput, R.id.newMemberDistrictInput,
                R.id.newMemberPasswordInput, R.id.newMemberFrequencyInput, R.id.newMemberContributionAmountInput};
        String[] values = {"Ruth Achieng", mobile, "ruth@example.org", "Kisumu", "s3cret", "monthly", "500"};
        for (int i = 0; i < fields.length; i++) {
            activity.<EditText>findViewById(fields[i]).setText(values[i]);
        }
        TextView result = activity.findViewById(R.id.memberCreateResultText);
        // Clearing first lets the poll below tell the new answer from the previous one.
        result.setText("");
        activity.findViewById(R.id.memberCreateButton).performClick();
        for (int i = 0; i < 200 && result.getText().length() == 0; i++) {
            Thread.sleep(50);
            // The answer is applied on the main looper, so each wait must idle it or the text
            // never changes.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }
}
