// Stand-in for the Board SDK's DisplayUtil (SDK class missing from the tree): dp to pixel conversion.
package com.tencent.boardsdk.utils;

import android.content.Context;

public class DisplayUtil {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
