/*
 * Sends a GET to whatever URL the caller puts in the url extra, with the token and id extras as
 * query parameters, and ignores the reply.
 */
package com.dalmezo.edu.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class StatisticsService extends IntentService
{
    public StatisticsService()
    {
        super("StatisticsService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // Because the endpoint comes from the intent, this one service handles any endpoint that
        // takes only token and id; a missing url extra leaves baseUrl null.
        String baseUrl = intent.getStringExtra("url");
        String id = intent.getStringExtra("id");
        String token = intent.getStringExtra("token");
        OkGo.<String>get(baseUrl)
                .params("token", token)
                .params("id", id)
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {

                    }
                });
    }
}
