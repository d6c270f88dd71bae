/*
 * Exposes payment to Lua. AliPayAsync runs PayTask.payV2 on an RxJava io thread and gives its
 * result map, converted to a Lua value, to the callback on the main thread. The two channel
 * methods pass a request to the point config's callChannel with a ChannelLogin.Stub, whose
 * onResult forwards code, errMsg and info to Lua. Each method returns {0, null} once the work has
 * started, or an error pair when it cannot start.
 */
package com.netease.bugo.sdk.Pay;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.netease.bugo.sdk.ChannelLogin;
import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IPay;
import com.netease.bugo.sdk.util.LuaConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class Pay implements IPay {

    @Override
    public Object[] AliPayAsync(final LuaObject callback, final Object ctx, final String payInfo) {
       // Returns -101 at once when no activity is current. Inside subscribe the activity is
       // fetched again, so it may be a different one by then.
       Activity activity = BugoSDK.getInstance().getCurrentActivity();
       if (null == activity){
           return new Object[]{-101, null};
       }
        Observable
                .create(new ObservableOnSubscribe<Map<String,String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                        PayTask payTask = new PayTask(BugoSDK.getInstance().getCurrentActivity());
                        // payV2 blocks until the payment flow ends, which is why subscribeOn moves
                        // this work onto Schedulers.io.
                        Map<String, String> result = payTask.payV2(payInfo, true);
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> result) throws Exception {
                        // observeOn puts this on the main thread. The result map is converted on
                        // the callback's own Lua state and passed as the only argument.
                        LuaSdkManager.getInstance().callLuaObject(callback, ctx, new Object[]{LuaConverter.convert(callback.getLuaState(), result)});
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error is reported with code -5 and never reaches the Lua callback, so
                        // Lua gets no result for that payment.
                        LuaSdkManager.getInstance().reportError(-5,throwable,null);
                    }
                });
        return new Object[]{0, null};
    }

    @Override
    public Object[] channelFindOrderAsync(final LuaObject callback, final Object ctx, String extra) {
        try {
            // The returned pair only says whether the remote call could be made. The query's
            // outcome arrives later through onResult.
            LuaSdkManager.getInstance().getPointConfig().callChannel("findOrder", extra, new ChannelLogin.Stub() {
                @Override
                public void onResult(int code, String errMsg, String info) throws RemoteException {
                    Log.e("channelFindOrder","渠道支付查询回调"+code);
                    // code, errMsg and info are passed on to Lua unchanged as three arguments.
                    LuaSdkManager.getInstance().callLuaObject(callback, ctx, new Object[]{code,errMsg,info});
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // A RemoteException gives {-1, message}, and the callback is not called.
            return new Object[]{-1,"远程调用失败"};
        }
        return new Object[]{0,null};
    }

    @Override
    public Object[] channelPayAsync(final LuaObject callback, final Object ctx, String json) {
        try {
            // Unlike findOrder, this callChannel overload takes no command name and passes only json.
            LuaSdkManager.getInstance().getPointConfig().callChannel(json, new ChannelLogin.Stub() {
                @Override
                public void onResult(int code, String errMsg, String info) throws RemoteException {
                    Log.e("channelPay","渠道支付回调"+code);
                    // The same three values are forwarded as for findOrder, so Lua handles both
                    // channel results in the same form.
                    LuaSdkManager.getInstance().callLuaObject(callback, ctx, new Object[]{code,errMsg,info});
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[]{-1,"远程调用失败"};
        }
        return new Object[]{0,null};
    }
}
