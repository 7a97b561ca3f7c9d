package com.solterio;

public interface SolteRioError {
    // 以下错误码与onResult回调对应
    int SolteRioError_Success_Normal = 0;//正常
    int SolteRioError_Success_Test = 200;//测试
    int SolteRioError_Incoming = 201;//正在进行中
    int SolteRioError_NoLessons = 202;//无课程
    int SolteRioError_RequestParamError = 203;//参数错误
    int SolteRioError_RequestAgentError = 204;//代理失败
    int SolteRioError_RequestKeyError = 205;//KEY错误
    int SolteRioError_RequestAcctError = 206;//账号错误
    int SolteRioError_Network_Error = 3;//失败，网络错误
    int SolteRioError_Unknown = 100;//失败，未知错误
}
