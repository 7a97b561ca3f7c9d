/*
 * Shows short toasts from a string or from a string resource id resolved through the given
 * context.
 */
package com.dalmezo.commlib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(Context context,String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context,int msg){
        Toast.makeText(context,context.getString(msg),Toast.LENGTH_SHORT).show();
    }
}
