// Stand-in for Tencent TAI SDK's TAIOralEvaluationParam (not served here): plain parameters of one oral evaluation.
package com.tencent.taisdk;

import android.content.Context;

public class TAIOralEvaluationParam {

    public Context context;
    public String appId;
    public String sessionId;
    /** The text the speaker reads. */
    public String refText;
    /** 0 word, 1 sentence, 2 paragraph, 3 free speech. */
    public int evalMode;
    /** 0 English, 1 Chinese. */
    public int serverType;
    /** 0 audio not kept, 1 audio kept (its address comes back as audioUrl). */
    public int storageMode;
}
