package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.expose.vo.SmsFreeLoginOpts;

/**
 * The login library's calls. Each sends its request and returns the code of its api; the outcome
 * reaches the caller's URSAPICallback.
 */
public interface URSdkApi {

	int requestInitMobApp();

	int requestInitMobAppOld();

	int requestGetTickets();

	int requestUpdateToken(String newId, String newKey, String token);

	int requestCheckToken(AccountType type, String token);

	int requestCheckToken();

	int acquireMobileSecureCenterUrl(MobileSecureCenterUrlConfig config);

	int acquireSmsCode4MobileMailRegister(String mobile, int type);

	int aquireWebTicket(String product, String url, String ursdkPrefix, String token);

	int aquireWebTicket(String product, String url, String ursdkPrefix);

	int aquireSmsCode(int intent, String mobile);

	int aquireSmsCode(String mobile);

	int exchangeOAuthToken(int pType, AuthAccessToken token);

	int smsFreeLogin(String token, SmsFreeLoginOpts opts);

	int vertifySmsCode(String mobile, String code, LoginOptions loginOpts);

	int requestURSLogin(String username, String password);

	int requestURSLogin(String username, String password, boolean encripedPassword);

	int requestURSLogin(String username, String password, LoginOptions loginOpts);

	int registerMobileMailUser(MobileUserRegInfo registerInfo);

	int queryIfMobileMailUserExist(String mobile);

	int registerMobileAccount(MobileRegisterInfo info);

	int registerEmailUser(EmailUserRegInfo info);

	int queryIfEmailUserExist(String username);

	Context getApplicationContext();

	int requestExAlipayForMobToken(int pType, String alipayAuthInfo);

	int requestLogout();

	int requestLogout(String token);

	int requestExchangeToken(String token);

	int exchangeTokenByCrossAppTicket(String sourceAppKey, String crossAppTicket);

	int requestExchangeMobToken(int pType, String username, String pInfo);

	int qrAuthVerify(String url, String verify);

	int qrVerify(String url);
}
