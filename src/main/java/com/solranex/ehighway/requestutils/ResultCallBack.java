/*
 * Turns each HTTP response body into a BaseVO and treats return code 0 as success and any other
 * code as failure. It hands the outcome to onSuccess or onFail on the looper thread that created
 * the callback. Subclasses must implement onSuccess, while onFail and onError show toasts by
 * default. onResponse is left empty because dispatch already happens in parseNetworkResponse.
 */
package com.solranex.ehighway.requestutils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.ehighway.R;
import com.solranex.ehighway.application.MyApplication;
import com.solranex.ehighway.base.BaseVO;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * okHttp请求回调处理为了提高性能和效率通过Handler，异步进行。获取后台json数据回调处理。
 */
public abstract class ResultCallBack extends Callback<String> {
    private final static String TAG = "ResultCallBack";
    /**
     * Bound to the constructing thread's Looper, so the callback must be created on a thread that
     * has one, such as the main thread; the posted runnables run there.
     */
    private Handler mHandler;//Handler 对象  用戶 发送 线程
    /**
     * 构造函数
     */
    public ResultCallBack() {
		//获取当前线程的 Looper
        mHandler = new Handler(Looper.myLooper());
    }
    /**
     * parseNetworkResponse方法 解析 返回的 json 格式数据
     * @param response 网络 返回的 数据
     * @return 返回json 格式数据
     * @throws IOException 抛出IO异常
     */
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        // A response body can be read only once, so the raw string is kept, parsed, and also
        // returned.
        final String result = response.body().string();
        final BaseVO baseVO = JSON.parseObject(result, BaseVO.class);
        int returnCode = baseVO.getReturnCode();
        if (returnCode == 0) {
            mHandler.post(new Runnable() {//post 一个Runnable使其在mHandler 所对应的 线程中去处理。
                @Override
                public void run() {
                    onSuccess(baseVO.getBody());//当mHandler 对应的 线程 处于Run状態时，触发 onSuccess()；
                }
            });
        } else {
            mHandler.post(new Runnable() {//post 一个Runnable使其在mHandler 所对应的 线程中去处理。
                @Override
                public void run() {
                    onFail(baseVO.getReturnCode(), baseVO.getReturnTip());

                }
            });
        }
        return result;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Toast.makeText(MyApplication.getAppContext(), R.string.common_access_server_error, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onResponse(String response, int id) {

    }

    public abstract void onSuccess(String result);
    public void onFail(int errorCode, String errorMessage){
        Toast.makeText(MyApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

}
