/*
 * Collects a new member's details from the form and posts them as JSON to the member backend at
 * the configured base URL. The button handler reads and trims each field on the main thread,
 * rejects an amount that is not a number straight away, and queues a CreateMemberTask on one
 * background thread. doCreateMemberForSomeone makes the HTTP call and reports the result through
 * showResult. Exceptions thrown by a task are also shown as text. showResult moves back to the UI
 * thread before it sets the result text.
 */
package org.garmetra.sdaqs;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/**
 * Launcher screen: the new-member form. The create button hands a CreateMemberTask to one
 * background thread; the member backend's answer shows in the result text.
 */
public class MainActivity extends AppCompatActivity {

    /** Work run off the main thread; an exception it throws is shown as the result text. */
    public interface Task {
        void run() throws Exception;
    }

    /**
     * A single thread runs tasks one at a time in submission order, so two quick taps never post
     * at the same time.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.memberCreateButton).setOnClickListener(view -> createMemberForSomeone());
    }

    @Override
    protected void onDestroy() {
        // shutdown lets queued and running tasks finish but rejects any new ones.
        background.shutdown();
        super.onDestroy();
    }

    private void createMemberForSomeone() {
        double amount;
        try {
            // Empty or non-numeric input fails here and nothing is sent; for example "12,5"
            // throws, while "1e3" parses as 1000.0.
            amount = Double.parseDouble(input(R.id.newMemberContributionAmountInput));
        } catch (NumberFormatException e) {
            showResult("Contribution amount is not a number");
            return;
        }
        // All fields are read here on the main thread, because views may only be touched from that
        // thread.
        runInBackground(new CreateMemberTask(this, input(R.id.newMemberNameInput), input(R.id.newMemberMobileInput),
                input(R.id.newMemberEmailInput), input(R.id.newMemberDistrictInput), input(R.id.newMemberPasswordInput),
                input(R.id.newMemberFrequencyInput), amount));
    }

    private void runInBackground(Task task) {
        background.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                showResult(e.toString());
            }
        });
    }

    /** Sends the member to the member backend; shows the new member's id or the backend's refusal. */
    void doCreateMemberForSomeone(String name, String mobile, String email, String district, String password, String frequency, double amount) throws Exception {
        JSONObject member = new JSONObject()
                .put("name", name)
                .put("mobile", mobile)
                .put("email", email)
                .put("district", district)
                .put("password", password)
                .put("frequency", frequency)
                .put("amount", amount);
        // The configured base URL must end with a slash, because "members" is appended to it
        // directly.
        HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.sdaqs_base_url) + "members").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(member.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status below 400 counts as created, so the body of a 3xx response is read from
            // the input stream.
            boolean created = connection.getResponseCode() < 400;
            JSONObject answer;
            try (InputStream in = created ? connection.getInputStream() : connection.getErrorStream()) {
                // Both success and error bodies must be JSON; a non-JSON body throws
                // JSONException, and that exception is shown instead.
                answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // On success, get accepts an id of any JSON type. On a refusal, a body without
            // "message" makes getString throw, and that exception is shown.
            showResult(created ? "Member created, id " + answer.get("id") : "Refused: " + answer.getString("message"));
        } finally {
            // Runs even when writing, reading or parsing throws, so the connection is always
            // released.
            connection.disconnect();
        }
    }

    private String input(int id) {
        EditText field = findViewById(id);
        // Trimming turns whitespace-only input into an empty string.
        return field.getText().toString().trim();
    }

    private void showResult(String text) {
        // Views may only be changed on the UI thread, and this is called from the background
        // thread.
        runOnUiThread(() -> {
            TextView result = findViewById(R.id.memberCreateResultText);
            result.setText(text);
        });
    }
}
