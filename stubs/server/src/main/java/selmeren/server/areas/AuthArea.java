/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Log;
import selmeren.server.OtpStore;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.Users;

/**
 * Login by mobile number (NumberEnter, OTPEnter): an OTP is made for the number and, in place
 * of an SMS, written to the server's log as "OTP for +919876543210: 123456"; the app then sends
 * it back to be checked.
 * <pre>
 * /snais/sendOTP, /snais/resendOTP  {"mobile": "+91 9876543210", "sendSms": true}
 *     -> {"status":"success","reason":"OTP sent"}
 * /snais/verifyOTP                  {"mobile": "+91 9876543210", "otp": "123456"}
 *     -> {"status":"success","reason":"OTP verified"} or {"status":"fail","reason":...}
 * </pre>
 */
public final class AuthArea implements Area {

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/sendOTP", this::sendOtp);
        router.post("/snais/resendOTP", this::sendOtp);
        router.post("/snais/verifyOTP", this::verifyOtp);
    }

    private JSONObject sendOtp(ApiRequest request) {
        String phone = Users.phoneKey(request.text("mobile"));
        if (phone.isEmpty()) {
            return Reply.fail("Please enter your mobile number");
        }
        String otp = state.otps.issue(phone);
        Log.info("OTP for " + phone + ": " + otp);
        return Reply.success().put("reason", "OTP sent");
    }

    private JSONObject verifyOtp(ApiRequest request) {
        String phone = Users.phoneKey(request.text("mobile"));
        String otp = request.text("otp");
        if (phone.isEmpty() || otp == null) {
            return Reply.fail("Please enter the OTP");
        }
        OtpStore.Check check = state.otps.verify(phone, otp);
        switch (check) {
            case OK:
                return Reply.success().put("reason", "OTP verified");
            case EXPIRED:
                return Reply.fail("OTP expired, please resend it");
            case NONE_SENT:
                return Reply.fail("No OTP was sent to this number, please resend it");
            case TOO_MANY_TRIES:
                return Reply.fail("Too many wrong tries, please resend the OTP");
            default:
                return Reply.fail("OTP Incorrect");
        }
    }
}
