/*
 * Turns each login-service operation into one asynchronous HTTP POST. A method picks a URSAPI
 * constant, a response callback, the class the reply is read into, an endpoint path and a
 * parameters object. It hands them to URSHttp with this instance's URSAPIBuilder attached and
 * returns the URSAPI code at once rather than a result. Outcomes arrive later through callbacks,
 * and the returned code lets the caller tell which request answered. Several methods read or write
 * the process-wide NEConfig values (id, key, token, user name, account type), so later calls pick
 * up what earlier ones stored, and most overloads fill defaults from NEConfig before delegating to
 * a fuller variant.
 */
package com.netease.loginapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.expose.vo.SmsFreeLoginOpts;
import com.netease.loginapi.expose.vo.UserExistenceQueryResult;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.impl.callback.AquireSmsCodeCallback;
import com.netease.loginapi.impl.callback.CheckTokenCallback;
import com.netease.loginapi.impl.callback.CrossAppTicketCallback;
import com.netease.loginapi.impl.callback.ExchangeOauthTokenCallback;
import com.netease.loginapi.impl.callback.ExchangeTokenCallback;
import com.netease.loginapi.impl.callback.LoginCallback;
import com.netease.loginapi.impl.callback.LogoutCallback;
import com.netease.loginapi.impl.callback.MobileAccountCallback;
import com.netease.loginapi.impl.callback.MobileSecureCenterCallback;
import com.netease.loginapi.impl.callback.MobileTokenCheckCallback;
import com.netease.loginapi.impl.callback.RegisterMailUserCallback;
import com.netease.loginapi.impl.callback.SSOTicketsCallback;
import com.netease.loginapi.impl.callback.SdkInitCallback;
import com.netease.loginapi.impl.callback.SdkOldInitCallback;
import com.netease.loginapi.impl.callback.SmsFreeLoginCallback;
import com.netease.loginapi.impl.callback.TokenUpdateCallback;
import com.netease.loginapi.impl.callback.UserExistenceCallback;
import com.netease.loginapi.impl.callback.VertifySmsCodeCallback;
import com.netease.loginapi.impl.callback.WebTicketCallback;
import com.netease.loginapi.impl.callback.export.QRAuthCallback;
import com.netease.loginapi.impl.reader.QRAuthResponseReader;
import com.netease.loginapi.impl.task.QRAuthPretask;
import com.netease.loginapi.impl.task.SmsFreeLoginPretask;
import com.netease.loginapi.library.vo.AquireSmsCodeParams;
import com.netease.loginapi.library.vo.CheckMobileTokenParams;
import com.netease.loginapi.library.vo.CheckTokenParams;
import com.netease.loginapi.library.vo.CrossAppTicketParams;
import com.netease.loginapi.library.vo.ExchangeAlipayTokenParams;
import com.netease.loginapi.library.vo.ExchangeMobTokenParams;
import com.netease.loginapi.library.vo.ExchangeOauthTokenParams;
import com.netease.loginapi.library.vo.ExchangeTicketParams;
import com.netease.loginapi.library.vo.ExchangeTokenParams;
import com.netease.loginapi.library.vo.LoginParams;
import com.netease.loginapi.library.vo.LogoutParams;
import com.netease.loginapi.library.vo.MobileMailRegisterSmsParams;
import com.netease.loginapi.library.vo.MobilePasswordLoginParams;
import com.netease.loginapi.library.vo.QueryEmailUserParams;
import com.netease.loginapi.library.vo.QueryMobileMailUserParams;
import com.netease.loginapi.library.vo.RAquireSmsCode;
import com.netease.loginapi.library.vo.RCheckToken;
import com.netease.loginapi.library.vo.RExchangeOauthToken;
import com.netease.loginapi.library.vo.RExchangeToken;
import com.netease.loginapi.library.vo.RExchangeTokenByCrossAppTicket;
import com.netease.loginapi.library.vo.RLogin;
import com.netease.loginapi.library.vo.RLogout;
import com.netease.loginapi.library.vo.RMobileAccountWrap;
import com.netease.loginapi.library.vo.RRegisterMailUser;
import com.netease.loginapi.library.vo.RSSOTickets;
import com.netease.loginapi.library.vo.RSdkInit;
import com.netease.loginapi.library.vo.RSdkOldInit;
import com.netease.loginapi.library.vo.RSmsFreeLogin;
import com.netease.loginapi.library.vo.RToken2Ticket;
import com.netease.loginapi.library.vo.RToken2Ticket4Masc;
import com.netease.loginapi.library.vo.RUpdateToken;
import com.netease.loginapi.library.vo.RegisterMailUserParams;
import com.netease.loginapi.library.vo.SSOTicketsParams;
import com.netease.loginapi.library.vo.SdkInitParams;
import com.netease.loginapi.library.vo.SdkOldInitParams;
import com.netease.loginapi.library.vo.SmsFreeLoginParams;
import com.netease.loginapi.library.vo.UpdateTokenParams;
import com.netease.loginapi.library.vo.VertifySmsCodeParams;
import com.netease.loginapi.library.vo.export.QRAuthParams;
import com.netease.loginapi.library.vo.export.RQRAuth;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.TextUtil;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.HashMap;

/**
 * Every public request method here is non-blocking and returns the code of the URSAPI it started,
 * or -1 where it refuses before sending; aquireSmsCode instead throws for an unknown intent.
 */
public final class URSdkImpl extends AbstractURSdk implements URSdkApi{
	
	/**
	 * Tag used for the Trace output in checkMobileToken and mobileLogin.
	 */
	static final String TAG = "URSdk";
	
	/**
	 * May still be null when no context was given and URSdk.getContext() was null at construction;
	 * getApplicationContext then retries the SDK-wide context.
	 */
	private Context appContext;
	/**
	 * Attached to every request this instance posts; acquireMobileSecureCenterUrl temporarily
	 * replaces its callback and restores it from inside the wrapper.
	 */
	private URSAPIBuilder builder;
	
	public URSdkImpl(Context context){
		this(context, new URSAPIBuilder(null));
	}
	
	public URSdkImpl(Context context, URSAPIBuilder builder){
		// Keeps the application context rather than the one passed in, so an Activity given here
		// is not held by this object; a null context falls back to the SDK-wide context.
		this.appContext = context == null? URSdk.getContext() : context.getApplicationContext();
		this.builder = builder;
	}
	
	/**
	 * Posts an asynchronous request with this instance's API builder.
	 * @param api
	 * @param callback
	 * @param want
	 * @param uri
	 * @param body
	 * @return the API code
	 */
	private int postRequest(final URSAPI api, final AsyncHttpComms.AsyncCommsCallback callback, 
			Class<?> want, final String uri, final Parameterizable body){
		 // Nothing waits for the reply; want names the class the response is read into, and the
		 // returned code only identifies which request was started.
		 URSHttp.async(api, callback).setURSAPIBuilder(builder)
			.want(want).post(uri, body);
		return api.code;
	}
	
	@Override
	public int requestInitMobApp() {
		// When NEConfig reports the new-style init as done, no request is posted at all, yet
		// SDK_INIT's code is still returned.
		if(!NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY)){
			
			SdkInitParams params = new SdkInitParams();
			 // clearPretasks strips pretasks from this chain, so the init request is posted
			 // without them.
			 URSHttp.async(URSAPI.SDK_INIT, new SdkInitCallback()).setURSAPIBuilder(builder)
				.clearPretasks()
				.want(RSdkInit.class)
				.post("/yd/nonlogin/client/initSdk.do", params);
		}
		return URSAPI.SDK_INIT.code;
	}
	
	@Override
	public int requestInitMobAppOld() {
		SdkOldInitParams params = new SdkOldInitParams();
		
		 // Unlike requestInitMobApp there is no already-initialized check: every call posts to the
		 // old init endpoint.
		 URSHttp.async(URSAPI.SDK_OLD_INIT, new SdkOldInitCallback())
			.setURSAPIBuilder(builder).clearPretasks().want(RSdkOldInit.class)
			.post("/services/initMobApp",
					params);
		
		return URSAPI.SDK_OLD_INIT.code;
	}
	
	
	
	@Override
	public int requestGetTickets() {
		return postRequest(URSAPI.GET_TICKETS, new SSOTicketsCallback(),RSSOTickets.class,
				"/interfaces/shareLogin/queryLoginInfo.do", new SSOTicketsParams());
	}
	@Override
	public int requestUpdateToken(String newId, String newKey,String token) {
		// New id and key are stored only when both are non-empty, and the token only if it is also
		// non-empty; the request is posted regardless, carrying the passed token even when empty
		// or null.
		if(Commons.notEmpty(newId,newKey)){
			NEConfig.setId(newId);
			NEConfig.setKey(newKey);
			if(!TextUtils.isEmpty(token)){
				NEConfig.setToken(token);
			}
		}
		// Marks 201 and 202 as accepted result codes for this request.
		URSHttp.async(URSAPI.UPDATE_TOKEN, new TokenUpdateCallback())
			.setURSAPIBuilder(builder).setAcceptCode(201, 202)
			.want(RUpdateToken.class)
			.post("/interfaces/shareLogin/up.do", new UpdateTokenParams(token));
		return URSAPI.UPDATE_TOKEN.code;
	}
	@Override
	public int requestCheckToken(AccountType type,String token) {
		// MOBILE goes to its own endpoint and callback; any other type, null included, takes the
		// CHECK_TOKEN path.
		if(type == AccountType.MOBILE){
			return checkMobileToken(token);
		}else{
			return postRequest(URSAPI.CHECK_TOKEN, new CheckTokenCallback(),RCheckToken.class, 
					"/services/checkMobToken", new CheckTokenParams(token));
		}
	}


	@Override
	public int requestCheckToken() {
		// The account counts as mobile if the stored user name has the suffix tested in
		// isMobileEmail or the stored type is MOBILE, so such a user name picks checkMobileToken
		// even when the stored type is EMAIL.
		boolean isLoginForMob = isMobileEmail(NEConfig.getUserName()) || 
					(NEConfig.getAccountType() == AccountType.MOBILE);
		return requestCheckToken(isLoginForMob? AccountType.MOBILE : AccountType.EMAIL, 
				NEConfig.getToken());
	}

	@Override
	public int acquireMobileSecureCenterUrl(
			final MobileSecureCenterUrlConfig config) {
		// Without a token no ticket request is made: the URL comes from NEConfig's id, running SDK
		// init first if id or key is missing. With a token, the token is exchanged for a ticket
		// and MobileSecureCenterCallback, given the config, builds the result.
		if(!config.hasToken()){
			//original callback
			final URSAPICallback originalCallback = builder.getCallback();
			// The tokenless path can report only through the builder's callback, so with none set
			// there is nowhere to deliver the URL and -1 is returned.
			if(originalCallback == null){
				return -1;
			}
			
			// When id or key is empty, init runs first and the URL is delivered from the wrapper
			// callback below once init reports success.
			if(!TextUtil.notEmpty(NEConfig.getId(), NEConfig.getKey())){
				
				//init sdk before get request 
				builder.setCallback(new URSAPICallback() {
					
					@Override
					public void onSuccess(URSAPI act, Object result, Object originTag) {
						builder.setCallback(originalCallback);
						// Reports GET_MASC_URL instead of the init API that actually answered,
						// with a URL built from NEConfig's id as read at that moment.
						originalCallback.onSuccess(URSAPI.GET_MASC_URL, 
								new MobileSecureCenter(config.formatUnloginUrl(NEConfig.getId())),
								builder.getTag());
					}
					
					@Override
					public void onError(URSAPI act, int code, int urscode, Object result,
							Object originTag) {
						builder.setCallback(originalCallback);
						// Forwarded unchanged, so act is whatever the failing request reported,
						// not GET_MASC_URL.
						originalCallback.onError(act, code, urscode, result, originTag);
					}
				});
				
				// A second instance on the same builder, so its init request reports to the
				// wrapper set just above.
				URSdkImpl impl = new URSdkImpl(getApplicationContext(), builder);
				impl.requestInitMobApp();
			}else{
				// Id and key already known: the result is delivered synchronously on the calling
				// thread, before this method returns.
				originalCallback.onSuccess(URSAPI.GET_MASC_URL, 
						new MobileSecureCenter(config.formatUnloginUrl(NEConfig.getId())),
						builder.getTag());
			}
			
		}else{
			asyncBuilder(URSAPI.GET_MASC_URL, new MobileSecureCenterCallback(config))
			.want(RToken2Ticket4Masc.class)
			.post("/interfaces/mobileapp/exchangeTicketByMobToken.do ", 
					new ExchangeTicketParams(config.getToken()));
		}
		
		return URSAPI.GET_MASC_URL.code;
	}

	@Override
	public int acquireSmsCode4MobileMailRegister(String mobile, int type) {
		// Marks 201 and 411 as accepted codes; mobile and type are passed to the params unchanged.
		URSHttp.async(URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER, new AquireSmsCodeCallback())
			.setAcceptCode(201, 411)
			.setURSAPIBuilder(builder).want(RAquireSmsCode.class)
			.post("/interfaces/sdk/sendRegSMSForMobEmail.do", new MobileMailRegisterSmsParams(mobile, type));
		
		return URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER.code;
	}

	@Override
	public int aquireWebTicket(String product, String url, String ursdkPrefix,
			String token) {
		// Only the token is posted; product, url and prefix go to WebTicketCallback for building
		// the result.
		asyncBuilder(URSAPI.AQUIRE_WEB_TICKET, new WebTicketCallback(product, url, ursdkPrefix))
			.want(RToken2Ticket.class)
			.post("/interfaces/mobileapp/exchangeTicketByMobToken.do ", 
					new ExchangeTicketParams(token));
		
		return URSAPI.AQUIRE_WEB_TICKET.code;
	}
	

	@Override
	public int aquireWebTicket(String product, String url, String ursdkPrefix) {
		// Uses the token stored in NEConfig, which may be empty if no login stored one.
		return aquireWebTicket(product, url, ursdkPrefix, 
				NEConfig.getToken());
	}

	@Override
	public int aquireSmsCode(int intent, String mobile) {
		URSAPI api;
		String uri;
		// Only intents 1, 2 and 8 are supported, each with its own API code and endpoint; for
		// example, intent 2 posts to /interfaces/yd/register1.do and returns
		// AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER's code. Any other value throws a runtime
		// URSException with code 2030 before anything is sent.
		switch(intent){
		case 1: api = URSAPI.AQUIRE_SMS_CODE;
						   uri = "/interfaces/yd/login1.do";
			break;
		case 2 : api = URSAPI.AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER;
			   uri = "/interfaces/yd/register1.do";
		break;
		case 8: api = URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_EMAIL_USER;
				uri = "/interfaces/sdk/sendRegSMSForEmailAccount.do";
			break;
		default: throw URSException.ofRuntime(2030,
										"Intent code not allowed");
		}
		
		// All three intents share the same params shape and accepted codes 201 and 411.
		URSHttp.async(api, new AquireSmsCodeCallback()).setAcceptCode(201, 411)
			.setURSAPIBuilder(builder).want(RAquireSmsCode.class)
			.post(uri, new AquireSmsCodeParams(mobile));
		
		return api.code;
	}

	@Override
	public int aquireSmsCode(String mobile) {
		return aquireSmsCode(1,mobile);
	}

	@Override
	public int exchangeOAuthToken(int pType, AuthAccessToken token) {
		// Default endpoint for every accepted type except 0, which overrides it below.
		String uri = "/outerLogin/oauth2/exchageMobLoginToken.do";
		URSAPI api;
		// Accepted pType values are 0, 1, 3, 13, 29 and 103, each mapped to its own URSAPI code;
		// for example, 13 keeps the default endpoint and reports AUTH_WX. Any other value logs an
		// error, shows a toast and returns -1 without posting.
		switch(pType){
		case 0: api = URSAPI.AUTH_ALIPAY;
				uri = "/outerLogin/oauth2/exchageAlipayOauthToken.do";
			break;
		case 1: api = URSAPI.AUTH_QQ;
			break;
		case 3: api = URSAPI.AUTH_SINA_WEIBO;
			break;
		case 13: api = URSAPI.AUTH_WX;
			break;
		case 29: api = URSAPI.AUTH_QQ_UNIONID;
			break;
		case 103: api = URSAPI.AUTH_ALIPY_V2;
			break;
		default:
			Log.e("oauth", "\u4e0d\u652f\u6301\u7684\u4e09\u65b9\u767b\u9646\u7c7b\u578b");
			// The toast is skipped when no SDK-wide context is available; the log line above is
			// written either way.
			if(URSdk.getContext() != null){
				Toast.makeText(URSdk.getContext(),
						"\u4e0d\u652f\u6301\u7684\u4e09\u65b9\u767b\u9646\u7c7b\u578b", Toast.LENGTH_SHORT).show();
			}
			return -1;
		}
		
		// The callback gets only the token's OAuth token object, while the params receive the
		// provider type and the whole token.
		URSHttp.async(api, new ExchangeOauthTokenCallback(token.getOauthTokenObject()))
			.setURSAPIBuilder(builder).want(RExchangeOauthToken.class)
			.post(uri, new ExchangeOauthTokenParams(pType, token));
		
		return api.code;
	}
	
	@Override
	public int smsFreeLogin(String token, SmsFreeLoginOpts opts){
		// Replaced with default options so the pretask and the params both receive a non-null
		// value.
		if(opts == null){
			opts = new SmsFreeLoginOpts();
		}
		
		// SmsFreeLoginPretask runs with the same token and options before the POST. The DeviceInfo
		// header reads, for example, "model=X1;platform=android;osVersion=33" for model X1 on SDK
		// level 33.
		asyncBuilder(URSAPI.SMS_FREE_LOGIN, new SmsFreeLoginCallback())
			.addPretask(new SmsFreeLoginPretask(token, opts))
			.addHeader("DeviceInfo", String.format("model=%s;platform=android;osVersion=%s", Build.MODEL, Build.VERSION.SDK_INT))
			.want(RSmsFreeLogin.class)
			.post("/yd/login/client/opLogin.do", 
					new SmsFreeLoginParams(token, opts));
		return URSAPI.SMS_FREE_LOGIN.code;
	}

	@Override
	public int vertifySmsCode(String mobile, String code, LoginOptions loginOpts) {
		// Note the params take the code before the mobile number.
		return postRequest(URSAPI.VERTIFY_SMS_CODE, 
				new VertifySmsCodeCallback(), RMobileAccountWrap.class, 
				"/interfaces/yd/login2.do", new VertifySmsCodeParams(code, mobile, loginOpts));
	}
	
	
	@Override
	public int requestURSLogin(String username, String password) {
		return requestURSLogin(username, password, true);
	}
	
	@Override
	public int registerMobileMailUser(
			MobileUserRegInfo registerInfo) {
		return postRequest(URSAPI.REGISTER_MOBILE_MAIL_USER, new RegisterMailUserCallback(),RRegisterMailUser.class, 
				"/interfaces/sdk/regMobEmail.do", new RegisterMailUserParams(registerInfo));
	}

	@Override
	public int queryIfMobileMailUserExist(String mobile) {
		
		return postRequest(URSAPI.QUERY_IF_MOBILE_MAIL_USER_EXIST, new UserExistenceCallback(), UserExistenceQueryResult.class, 
				"/interfaces/sdk/queryMobEmail.do", new QueryMobileMailUserParams(mobile));
	}
	
	
	@Override
	public int registerMobileAccount(MobileRegisterInfo info) {
		// The registration info is itself the request body, with no params wrapper.
		return postRequest(URSAPI.MOBILE_REGISTER, 
				new MobileAccountCallback(), RMobileAccountWrap.class, 
				"/interfaces/yd/register2.do", info);
	}
	
	@Override
	public int requestURSLogin(String username, String password,
			boolean encripedPassword) {
		LoginOptions loginOpts = new LoginOptions();
		// Encryption stays on by default; only an explicit false turns it off in the options.
		if(!encripedPassword){
			loginOpts.disablePasswordEncrypt();
		}
		return requestURSLogin(username, password, loginOpts);
	}

	@Override
	public int requestURSLogin(String username, String password,
			LoginOptions loginOpts) {
		if(loginOpts == null){
			loginOpts = new LoginOptions();
		}
		
		// MOBILE routes to the mobile password endpoint with the password as given; other types
		// post to the service login below with the adjusted password.
		if(loginOpts.accuntType == AccountType.MOBILE){
			return mobileLogin(username, password, loginOpts);
		}
		
		// The password actually sent is derived from both user name and password by
		// LoginOptions.fixLenOfPasswordBefore09.
		final String fixedPassword = LoginOptions.fixLenOfPasswordBefore09(username, password);
		
		return postRequest(URSAPI.LOGIN, new LoginCallback(), RLogin.class, 
				"/services/safeUserLoginForMob", new LoginParams(username, fixedPassword, loginOpts));
	}
	
	@Override
	public int registerEmailUser(EmailUserRegInfo info) {
		return postRequest(URSAPI.REGISTER_EMAIL_USER, new RegisterMailUserCallback(), RRegisterMailUser.class,
				"/interfaces/sdk/regEmailAccount.do", new RegisterMailUserParams(info));
	}
	
	
	@Override
	public int queryIfEmailUserExist(String username) {
		return postRequest(URSAPI.QUERY_IF_EMAIL_USER_EXIST, new UserExistenceCallback(), UserExistenceQueryResult.class, 
				"/interfaces/sdk/queryEmailAccount.do", new QueryEmailUserParams(username));
	}

	/**
	 * Only the two QR APIs post anything; any other URSAPI sends nothing and still returns its
	 * code. Both post to the same endpoint with token and sign taken from args[0] and args[1],
	 * null when absent, and only QR_AUTH_VERIFY runs QRAuthPretask first.
	 */
	public int notifyQrVerify(URSAPI api,Object... args) {
		switch(api){
		case QR_VERIFY:
		case QR_AUTH_VERIFY:
			String qrToken = getArg(0, args), qrSign = getArg(1,args);
			
			// Accepts 200 and 201 and reads the reply with QRAuthResponseReader.
			URSHttp.AsyncCommsBuilder commsBuilder = asyncBuilder(api, new QRAuthCallback())
				.setAcceptCode(200, 201).setResponseReader(new QRAuthResponseReader());
			
			if(api == URSAPI.QR_AUTH_VERIFY){
				commsBuilder.addPretask(new QRAuthPretask(qrToken, qrSign));
			}
			
			 commsBuilder.want(RQRAuth.class).post("/services/qrcodenotify", 
						new QRAuthParams(qrToken, qrSign, 
								new HashMap<URSAPI, Integer>(){{
									put(URSAPI.QR_VERIFY, -1);
									put(URSAPI.QR_AUTH_VERIFY,9);
								}}.get(api)));
			
			break;
		default:
		}
		
		return api.code;
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getArg(int index,Object... args){
		// Returns null for a null array or an index past the end; for example, qrVerify passes one
		// element, so qrSign comes back null. The cast is unchecked, so a wrong element type
		// surfaces only where the value is assigned.
		return (args == null || index >= args.length) ? null : (T)args[index];
	}

	@Override
	public Context getApplicationContext() {
		// Falls back to the SDK-wide context each time appContext is null.
		return appContext == null? URSdk.getContext() : appContext;
	}

	

	@Override
	public int requestExAlipayForMobToken(int pType, String alipayAuthInfo) {
		// No OAuth token object exists on this path, so the callback gets null, unlike
		// exchangeOAuthToken.
		return postRequest(URSAPI.EXCHANGE_ALIPAY_TOKEN, new ExchangeOauthTokenCallback(null), RExchangeOauthToken.class, 
							"/outerLogin/oauth2/exchageAlipayOauthToken.do", new ExchangeAlipayTokenParams(alipayAuthInfo));
	}

	@Override
	public int requestLogout() {
		// Logs out the token stored in NEConfig.
		return requestLogout(NEConfig.getToken());
	}
	
	@Override
	public int requestLogout(String token) {
		return postRequest(URSAPI.URS_LOGOUT, new LogoutCallback(), RLogout.class, "/services/safeRemoveMobToken", 
							new LogoutParams(token));
	}

	@Override
	public int requestExchangeToken(String token) {
		return postRequest(URSAPI.EXCHANGE_TOKEN, new ExchangeTokenCallback(), RExchangeToken.class, 
				"/interfaces/shareLogin/exchageToken.do", new ExchangeTokenParams(token));
	}
	
	@Override
	public int exchangeTokenByCrossAppTicket(String sourceAppKey,
			String crossAppTicket) {
		return postRequest(URSAPI.EXCHANGE_TOKEN_BY_TICKET, new CrossAppTicketCallback(), RExchangeTokenByCrossAppTicket.class,
				"/interfaces/login/client/common/oauthTikChgToken.do",
				new CrossAppTicketParams(sourceAppKey, crossAppTicket));
	}

	@Override
	public int requestExchangeMobToken(int pType, String username,
			String pInfo) {
		return postRequest(URSAPI.EXCHANGE_MOB_TOKEN, new ExchangeOauthTokenCallback(null), RExchangeOauthToken.class, 
				"/outerLogin/oauth2/exchageMobLoginToken.do", new ExchangeMobTokenParams(pType, username, pInfo));
	}
	@Override
	public int qrAuthVerify(String url, String verify) {
		return notifyQrVerify(URSAPI.QR_AUTH_VERIFY, new Object[]{url, verify, false});
	}

	@Override
	public int qrVerify(String url) {
		// Only a URL is passed, so the sign sent is null.
		return notifyQrVerify(URSAPI.QR_VERIFY, new Object[]{url});
	}

	private int checkMobileToken(String token) {
		Trace.p(TAG, "do Mobile Token Vertify");
		// Used by requestCheckToken for MOBILE accounts; the response shares RMobileAccountWrap
		// with mobile login and registration.
		return postRequest(URSAPI.CHECK_MOBILE_TOKEN, new MobileTokenCheckCallback(), RMobileAccountWrap.class,
				"/interfaces/yd/checkToken.do", new CheckMobileTokenParams(token));
	}
	
	private boolean isMobileEmail(String username){
		// A null user name counts as not mobile.
		if(username == null){
			return false;
		}
		
		// The suffix test is exact and case-sensitive.
		if(username.endsWith("@mobile.163.com")){
			return true;
		}
		
		return false;
	}
	
	private int mobileLogin(String mobile,String password, LoginOptions loginOpts){
		Trace.p(TAG, "do Mobile Login");
		// The password goes to MobilePasswordLoginParams as given, without the length adjustment
		// applied on the other login path.
		return postRequest(URSAPI.MOBILE_LOGIN, 
				new MobileAccountCallback(), RMobileAccountWrap.class, "/interfaces/yd/pwdlogin.do",
				new MobilePasswordLoginParams(mobile,password,loginOpts));
	}

	private URSHttp.AsyncCommsBuilder asyncBuilder(URSAPI api, AsyncHttpComms.AsyncCommsCallback call){
		// Start of a chain for methods that need options postRequest cannot set, such as pretasks,
		// headers, accepted codes or a response reader.
		return URSHttp.async(api, call).setURSAPIBuilder(builder);
	}

}
