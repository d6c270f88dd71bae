/*
 * Drives a ShareLoginWebView through its Robolectric shadow. init loads the login page for the
 * given use type. Prompts that carry the bridge prefix become calls on the listener, and later
 * notifications are written back as javascript: URLs. The WebViewClient only loads pages on the
 * login host and, once a page finishes, hands it the init data as an escaped JS string.
 */
package com.netease.loginapi.ui;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A page's JS calls reach ShareLoginWebView's listener through the bridge, and results go back by id. */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginWebViewTest {

    @Test
    public void selectTicketReachesTheListenerAndCloseCloses() {
        final List<String> heard = new ArrayList<>();
        ShareLoginWebView view = new ShareLoginWebView(RuntimeEnvironment.getApplication());
        view.init("login-data", 2, new ShareLoginWebView.ShareLoginListener() {
            @Override
            public void selectTicket(String ticket) {
                heard.add("ticket " + ticket);
            }

            @Override
            public void close() {
                heard.add("close");
            }
        });
        // The use type passed to init, 2 here, ends up as the useType query value of the first
        // loaded page.
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/sharelg/view.do?useType=2"));
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // The result object is only needed as an argument, so its receiver does nothing.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        // A prompt without the ursjsbridge: prefix returns false, so the default prompt handling
        // still applies.
        assertFalse(chrome.onJsPrompt(view, "", "an ordinary prompt", "", result));
        // The data field is itself a JSON string and is parsed a second time to get the ticket.
        // The call id 7 is kept for the reply.
        assertTrue(chrome.onJsPrompt(view, "", "ursjsbridge:{\"id\":7,\"method\":\"selectTicket\",\"data\":\"{\\\"ticket\\\":\\\"tk-1\\\"}\"}", "", result));
        chrome.onJsPrompt(view, "", "ursjsbridge:{\"id\":8,\"method\":\"close\"}", "", result);
        // Idling the main looper runs anything the bridge posted there before the listener's
        // record is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ticket tk-1, close]", heard.toString());
        // The success notice answers the selectTicket call by its id 7 with code 0.
        view.notifyLoginSuccess();
        assertEquals("javascript:URSJsBridge.onCallback(7,{\"code\":0})", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void onlyTheLoginSitesPagesLoadAndTheyGetTheDataQuoted() {
        ShareLoginWebView view = new ShareLoginWebView(RuntimeEnvironment.getApplication());
        // The data holds an apostrophe, double quotes, a backslash and a newline to exercise the
        // escaping. The listener here is a plain ShareLoginListener instance.
        view.init("it's \"q\"\\\n", 1, new ShareLoginWebView.ShareLoginListener());
        WebViewClient client = shadowOf(view).getWebViewClient();
        String login = shadowOf(view).getLastLoadedUrl();
        // A URL on another host is claimed by the client (true) and not loaded, so the login page
        // stays the last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/sharelg/view.do"));
        assertEquals(login, shadowOf(view).getLastLoadedUrl());
        // A page under the login host is loaded by the view itself.
        client.shouldOverrideUrlLoading(view, "https://sdk.share-login.example/sharelg/next.do");
        assertEquals("https://sdk.share-login.example/sharelg/next.do", shadowOf(view).getLastLoadedUrl());
        client.onPageFinished(view, "https://sdk.share-login.example/sharelg/next.do");
        // Quotes become \", the backslash becomes \\ and the newline becomes \n, while the
        // apostrophe stays as it is inside the double-quoted argument.
        assertEquals("javascript:dataready(\"it's \\\"q\\\"\\\\\\n\")", shadowOf(view).getLastLoadedUrl());
    }
}
