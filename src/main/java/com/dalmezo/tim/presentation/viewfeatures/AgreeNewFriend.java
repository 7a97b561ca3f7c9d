/*
 * Friend-request view with a single callback that navigates to the profile screen.
 */
package com.dalmezo.tim.presentation.viewfeatures;

public interface AgreeNewFriend extends MvpView{

    void jumpIntoProfileActicity();
}
