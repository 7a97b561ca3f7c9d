/*
 * Reports a student's online class entry with a GET to a fixed endpoint, sending the intent's
 * token extra and its id extra as the timetable id.
 */
package com.dalmezo.edu.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class RecordClassService extends IntentService
{
    public RecordClassService()
    {
        super("RecordClassService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        String timeTableId = intent.getStringExtra("id");
        String token = intent.getStringExtra("token");
        // platform is always sent as 2; only onSuccess is overridden, and it does nothing with the
        // reply.
        OkGo.<String>get("http://api.example/Course/RecordStudentEnterOnline")
                .params("token", token)
                .params("timeTableId", timeTableId)
                .params("platform", 2)
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {

                    }
                });
    }
}
