// Stand-in for the payment app's bridge service: a Binder answering the SDK's getValues transaction
// from the method, constraints and package it reads. Bound through Robolectric's shadows.
package stubs;

import android.os.Binder;
import android.os.Parcel;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the interface token, the method, the constraints JSON and the caller's package, and answers:
 * - validateUser: {"isPhoneNumberValid": the "phoneNumber" constraint is one of its users'};
 * - showButton: {"result": it serves the "merchantId" and the "appVersion" is at least its minimum}.
 * Any other method, or a constraint missing, is answered with an IllegalArgumentException.
 */
public class PaymentAppStub extends Binder {
    private final Set<String> users;
    private final Set<String> merchants;
    private final String minAppVersion;

    public PaymentAppStub(Set<String> users, Set<String> merchants, String minAppVersion) {
        this.users = users;
        this.merchants = merchants;
        this.minAppVersion = minAppVersion;
    }

    /**
     * Every transaction code gets the getValues answer here. Binder's own onTransact handles only
     * its built-in codes and returns false for any other code.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface("com.valdano.app.external.sdksupport.MerchantBridge");
        String method = data.readString();
        String constraints = data.readString();
        String callerPackage = data.readString();
        JSONObject answer = new JSONObject();
        try {
            JSONObject c = new JSONObject(constraints);
            if ("validateUser".equals(method)) {
                answer.put("isPhoneNumberValid", users.contains(c.getString("phoneNumber")));
            } else if ("showButton".equals(method)) {
                answer.put("result", merchants.contains(c.getString("merchantId"))
                        && atLeast(c.getString("appVersion"), minAppVersion));
            } else {
                throw new IllegalArgumentException("no method " + method + " for " + callerPackage);
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply.writeException(new IllegalArgumentException(e.getMessage()));
            return true;
        }
        reply.writeNoException();
        reply.writeString(answer.toString());
        return true;
    }

    /** Dotted version numbers compared number by number; a missing number counts as 0. */
    private static boolean atLeast(String version, String min) {
        String[] v = version.split("\\."), m = min.split("\\.");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            int a = number(v, i), b = number(m, i);
            if (a != b) return a > b;
        }
        return true;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
    }
}
