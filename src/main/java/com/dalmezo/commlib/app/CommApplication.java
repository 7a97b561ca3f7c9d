package com.dalmezo.commlib.app;

import android.app.Application;

/**
 * 应用上下文Application对象
 */
public class CommApplication extends Application {}
