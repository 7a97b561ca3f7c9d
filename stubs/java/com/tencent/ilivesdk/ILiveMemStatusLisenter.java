// Stand-in for the iLive SDK's ILiveMemStatusLisenter (SDK not served here, its spelling): room members joining (3) or leaving (4).
package com.tencent.ilivesdk;

public interface ILiveMemStatusLisenter {
    boolean onEndpointsUpdateInfo(int eventid, String[] updateList);
}
