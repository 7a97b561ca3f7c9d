// Stand-in for the iLive SDK's VideoListener (SDK not served here): a video view's stream appearing or stopping.
package com.tencent.ilivesdk.view;

public interface VideoListener {
    void onFirstFrameRecved(int width, int height, int rotation, String identifier);

    void onHasVideo(String identifier, int srcType);

    void onNoVideo(String identifier, int srcType);
}
