// Stand-in for the payment app's consent screen, the activity the SDK's link intent opens: the user
// approves (the app records the consent at the gateway and returns the gateway's Status) or backs out.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.shadows.ShadowActivity;

public final class PaymentAppConsent {
    private PaymentAppConsent() {
    }

    /** Answers the consent screen the merchant's activity opened last; returns the Status given (null: backed out). */
    public static String answer(Activity merchant, boolean approve) throws IOException {
        ShadowActivity caller = shadowOf(merchant);
        Intent screen = caller.getNextStartedActivityForResult().intent;
        if (!approve) {
            caller.receiveResult(screen, Activity.RESULT_CANCELED, null);
            return null;
        }
        HttpURLConnection call = (HttpURLConnection) new URL("https://sdk.example/apis/pg/app/v1/consent").openConnection();
        call.setDoOutput(true);
        try (OutputStream out = call.getOutputStream()) {
            out.write(("{\"sessionId\": \"" + screen.getData().getQueryParameter("sessionId") + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        Matcher status = Pattern.compile("\"status\":\\s*\"(\\w+)\"")
                .matcher(new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        String given = status.find() ? status.group(1) : "";
        caller.receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("Status", given));
        return given;
    }
}
