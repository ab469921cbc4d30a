/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Two-step verification: a PIN asked after login (VerifyTwoStepActivity), changed after the old
 * PIN or the saved email was checked (ChangePinActivity and the change fragments), or reset 7
 * days after the user says the email is forgotten (ResetEmailActivity).
 * <pre>
 * /snais/enableTwoStepVerification {"userID","verificationStatus","verificationPin","email"} -> data: user
 * /snais/disableTwoStepVerification {"userID"}                  -> data: user (two-step off, PIN gone)
 * /snais/verify2StepVerificationPin {"userID","verificationPin"}  -> data: user | fail "Incorrect PIN"
 * /snais/checkEmailfor2StepVerification {"phone","email"}         -> success   | fail
 * /snais/forgotEmailfor2StepVerification {"userID"}               -> data: {"resetDate":"yyyy/MM/dd"}
 * /snais/reset2StepVerificationPin {"userID","verificationPin"}   -> data: user | fail
 * </pre>
 */
public final class TwoStepArea implements Area {

    /** How long after the old PIN or the email was checked the PIN may be changed. */
    private static final long CHANGE_WINDOW_MILLIS = 10 * 60 * 1000L;
    /** Days a forgotten-email reset waits. */
    private static final int RESET_WAIT_DAYS = 7;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/enableTwoStepVerification", this::enable);
        router.post("/snais/disableTwoStepVerification", this::disable);
        router.post("/snais/verify2StepVerificationPin", this::verify);
        router.post("/snais/checkEmailfor2StepVerification", this::checkEmail);
        router.post("/snais/forgotEmailfor2StepVerification", this::forgotEmail);
        router.post("/snais/reset2StepVerificationPin", this::changePin);
    }

    private JSONObject enable(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (!request.flag("verificationStatus")) {
            return disable(request);
        }
        String pin = request.text("verificationPin");
        String email = request.text("email");
        if (pin == null) {
            return Reply.fail("Please enter a PIN");
        }
        if (email == null) {
            return Reply.fail("Please enter Email address");
        }
        user.pin = pin;
        user.twoStepEmail = email;
        user.resetDate = null;
        user.profile.put("is2StepVerificationEnabled", true);
        return Reply.success(user.profile);
    }

    private JSONObject disable(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        user.pin = null;
        user.twoStepEmail = null;
        user.resetDate = null;
        user.profile.put("is2StepVerificationEnabled", false);
        return Reply.success(user.profile);
    }

    private JSONObject verify(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (!user.isTwoStepEnabled()) {
            return Reply.fail("Two-step verification is not enabled");
        }
        if (!user.pin.equals(request.text("verificationPin"))) {
            return Reply.fail("Incorrect PIN");
        }
        user.pinChangeAllowedUntil = System.currentTimeMillis() + CHANGE_WINDOW_MILLIS;
        return Reply.success(user.profile);
    }

    private JSONObject checkEmail(ApiRequest request) {
        UserRecord user = state.users.byPhone(request.text("phone"));
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (!user.isTwoStepEnabled()) {
            return Reply.fail("Two-step verification is not enabled");
        }
        String email = request.text("email");
        if (email == null || !email.equalsIgnoreCase(user.twoStepEmail.trim())) {
            return Reply.fail("This email address does not match the one given for two-step verification");
        }
        user.pinChangeAllowedUntil = System.currentTimeMillis() + CHANGE_WINDOW_MILLIS;
        return Reply.success();
    }

    private JSONObject forgotEmail(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (!user.isTwoStepEnabled()) {
            return Reply.fail("Two-step verification is not enabled");
        }
        if (user.resetDate == null) {
            user.resetDate = LocalDate.now().plusDays(RESET_WAIT_DAYS).format(DAY);
        }
        return Reply.success(new JSONObject().put("resetDate", user.resetDate));
    }

    private JSONObject changePin(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (!user.isTwoStepEnabled()) {
            return Reply.fail("Two-step verification is not enabled");
        }
        String pin = request.text("verificationPin");
        if (pin == null) {
            return Reply.fail("Please enter PIN");
        }
        boolean checked = System.currentTimeMillis() <= user.pinChangeAllowedUntil;
        boolean resetDue = user.resetDate != null
                && !LocalDate.now().isBefore(LocalDate.parse(user.resetDate, DAY));
        if (!checked && !resetDue) {
            return Reply.fail("Please verify your current PIN or your email address first");
        }
        user.pin = pin;
        user.resetDate = null;
        user.pinChangeAllowedUntil = 0;
        return Reply.success(user.profile);
    }
}
