/*
 * Posts one error report to a fixed endpoint for each intent it handles. The token, error code,
 * message and business name come from the intent's string extras, and the OS name, brand, model
 * and release come from the device.
 */
package com.dalmezo.edu.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ErrorReportService extends IntentService
{
    public ErrorReportService()
    {
        super("ErrorReportService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // system_brand carries the brand and model joined by a space, and system_model carries the
        // Android release string; the post runs asynchronously and its reply is not used.
        OkGo.<String>post("http://api.example/PersonalInfo/RecordSystemError")
                .params("token", intent.getStringExtra("token"))
                .params("error_code", intent.getStringExtra("error_code"))
                .params("error_msg", intent.getStringExtra("error_msg"))
                .params("business_name", intent.getStringExtra("business_name"))
                .params("system_name", "Android")
                .params("system_brand", Build.BRAND + " " + Build.MODEL)
                .params("system_model", Build.VERSION.RELEASE)
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {

                    }
                });
    }
}
