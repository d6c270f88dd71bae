package com.netease.loginapi;

import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.stubserver.LoginApiEndpoints;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The login library's example: the stand-in login server, NEConfig pointed at it, then init, a
 * user-exists query, an email registration and login, printing what the URSAPICallback receives.
 * Storing the init's id/key and the login's token needs the AES key that NELoginJni's native library
 * holds; that library is absent here, so those calls end in onError with its UnsatisfiedLinkError.
 * Run: mvn -q test -Dtest=LoginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    /**
     * Callbacks received so far. await compares it before and after a call to tell that the call's
     * callback has arrived.
     */
    private int received;

    @Test
    public void run() throws Exception {
        String url = LoginApiEndpoints.start();
        NEConfig.setHost(url);
        URSdk.init(RuntimeEnvironment.getApplication(), "example_product", null, null);
        System.out.println("login server at " + url);

        URSdkImpl sdk = new URSdkImpl(RuntimeEnvironment.getApplication(), new URSAPIBuilder(new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI act, Object result, Object originTag) {
                System.out.println("onSuccess " + act + ": " + describe(result));
                received++;
            }

            @Override
            public void onError(URSAPI act, int code, int urscode, Object result, Object originTag) {
                System.out.println("onError " + act + ": code " + code + ", server code " + urscode + ", " + describe(result));
                received++;
            }
        }));

        // Each step awaits its callback before the next starts, so the printed lines follow the
        // steps in order.
        String user = "player@mail.example", mobile = "13800000000";
        System.out.println("-- init");
        await(sdk.requestInitMobApp());
        System.out.println("-- does " + user + " exist?");
        await(sdk.queryIfEmailUserExist(user));
        System.out.println("-- SMS code for registering " + user);
        await(sdk.aquireSmsCode(8, mobile));
        // Read only after the SMS request's callback has come, since registration needs the code
        // the server issued for that number.
        String code = LoginApiEndpoints.smsCode(mobile);
        System.out.println("-- register " + user + " with SMS code " + code);
        await(sdk.registerEmailUser(new EmailUserRegInfo(user, "secret-pw", mobile, code)));
        System.out.println("-- does " + user + " exist?");
        await(sdk.queryIfEmailUserExist(user));
        System.out.println("-- email login with a wrong password");
        await(sdk.requestURSLogin(user, "wrong-pw"));
        System.out.println("-- email login");
        await(sdk.requestURSLogin(user, "secret-pw"));
    }

    /** The result's class and fields (a text as it is). */
    private static String describe(Object result) {
        // result must not be null, because getClass is called on it below.
        if (result instanceof String) {
            return (String) result;
        }
        StringBuilder sb = new StringBuilder(result.getClass().getSimpleName()).append(" {");
        for (Field f : result.getClass().getDeclaredFields()) {
            // Needed so private fields are read too. getDeclaredFields lists only the class's own
            // fields, not inherited ones.
            f.setAccessible(true);
            try {
                sb.append(' ').append(f.getName()).append('=').append(f.get(result));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.append(" }").toString();
    }

    /** Runs the main looper until the call's callback has come. */
    private void await(int apiCode) throws InterruptedException {
        int before = received;
        // At most 500 rounds of 10 ms, about 5 seconds. If no callback comes by then, await
        // returns anyway and the next step runs.
        for (int i = 0; i < 500 && received == before; i++) {
            Thread.sleep(10);
            // Callbacks posted to the main looper run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
