package com.dalmezo.tim.presentation.viewfeatures;

/**
 * Told after each classroom layout whether the teacher's and own video views exist.
 */
public interface TIClassroomView {

    void onTeacCameraOpen();

    void onTeacCameraClose();

    void onUserCameraOpen();

    void onUserCameraClose();
}
