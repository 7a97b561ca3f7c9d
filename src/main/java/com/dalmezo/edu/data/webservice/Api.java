/*
 * Collects the server endpoints used by the student app and turns remote operations into
 * ready-to-send ApiParams request descriptions. Most endpoints are exposed only as public URL
 * constants that callers use directly. The reading, recording and evaluation operations get
 * builder methods that fix the HTTP verb, URL and parameter keys. Each builder creates a fresh
 * ApiParams from its arguments, so calls share no state; the only shared state is the lazily
 * created object reached through getInstance. Callers pass a request tag and a business code, and
 * ApiParams carries both along with the request.
 */
package com.dalmezo.edu.data.webservice;

import com.dalmezo.commlib.http.ApiParams;

public class Api {

    /**
     * Created on the first getInstance call and reused afterwards; since the builders keep no
     * per-call state, one object serves every caller.
     */
    private static Api instance;

    //密码登录
    public static final String API_LOGIN_PWD = "http://api.example/Student/login";
    //登录验证码
    public static final String API_LOGIN_VCODE = "http://api.example/Student/verifyUser";
    //发送验证码
    public static final String API_SEND_VCODE = "http://api.example/Student/SendVerifyCode";
    //重置密码
    public static final String API_RESET_PWD = "http://api.example/StudentsAccount/changepassword";
    //同步JPush Token
    public static final String API_SYNC_JPUSH_REGISTRATIONID = "http://api.example/StudentsAccount/SynRegistrationId";
    //退出登录
    public static final String API_USER_LOGOUT = "http://api.example/StudentsAccount/Logout";
    //获取我的作业
    public static final String API_GET_MY_HOMEWORK = "http://api.example/HomeWorkRemind/GetMyHomeWork";
    //上传作业
    public static final String API_UPLOAD_HOMEWORK = "http://api.example/HomeWorkRemind/UploadFile";
    //已完成作业
    public static final String API_DO_MY_HOMEWORK = "http://api.example/HomeWorkRemind/DoMyHomeWork";
    //已完成作业新接口
    public static final String API_DO_MY_HOMEWORK_NEW = "http://api.example/HomeWorkRemind/AliyDoMyHomeWork";
    //获取作业一周日期
    public static final String API_GET_HOMEWORK_WEEK = "http://api.example/HomeWorkRemind/GetHomeWorkWeek";
    //获取课程一周日期
    public static final String API_GET_COURSE_WEEK = "http://api.example/Course/GetCourseWeek";
    //获取所有课程
    public static final String API_GET_ALL_MY_COURSE = "http://api.example/Course/MyCourseRecord";
    //获取课程时间详情
    public static final String API_GET_COURSE_TIME_DETAIL = "http://api.example/Course/CourseTimeDetail";
    //获取课时余额
    public static final String API_GET_INSITITUTION_BALANCE = "http://api.example/Course/GetInsititutionBalance";
    //获取我的课程记录
    public static final String API_GET_MY_COURSE_RECORD = "http://api.example/Course/MyCourseRecord";
    //课程详情请求接口
    public static final String API_GET_MY_COURSE_DETAIL = "http://api.example/Course/MyCourseDetail";
    //记录学生进入线上课堂
    public static final String API_RECORD_STUDENT_ENTERONLINE = "http://api.example/Course/RecordStudentEnterOnline";
    //获取我的老师
    public static final String API_GET_MY_TEACHER = "http://api.example/MessageRemind/GetMyTeacher";
    //获取学生信息
    public static final String API_GET_STUDENT_INFO = "http://api.example/MessageRemind/GetStudentInfo";
    //获取学生详情
    public static final String API_GET_STUDENT_DETAIL = "http://api.example/MessageRemind/GetStudentDetail";
    //获取老师信息
    public static final String API_GET_TEACHER_INFO = "http://api.example/MessageRemind/GetTeacherInfo";
    //获取留言详情
    public static final String API_GET_MSG_DETAIL = "http://api.example/MessageRemind/GetDetail";
    //获取互动群聊信息
    public static final String API_GET_GROUP_INFO = "http://api.example/MessageRemind/GetGroupInfo";
    //直播平台测试班级ID
    public static final String API_GET_TONNIE_TEST_CLASSID = "http://api.example/Tonnie/GetTonnieTestClassroomId";
    //直播课堂内的学生
    public static final String API_GET_TIC_USER_LIST = "http://api.example/ELearning/StudentInClass";

    //家长育儿经客户端获取文章列表
    public static final String API_GET_PARENT_COURSE = "http://api.example/PersonalInfo/GetParentCourse";
    //家长育儿经客户端记录文章的浏览量
    public static final String API_STATIS_PARENT_CLASS = "http://api.example/PersonalInfo/UpdateArticleVolume";
    //我的-通知条
    public static final String API_GET_BANNER = "http://api.example/MessageRemind/GetBanner";

    //APP检查版本升级
    public static final String API_APP_VERSION = "http://api.example/PersonalInfo/GetVersionUpdate";
    //APP上传错误信息
    public static final String API_REPORT_ERROR_CODE = "http://api.example/PersonalInfo/RecordSystemError";
    //APP上传头像
    public static final String API_UPLOAD_ICON = "http://api.example/PersonalInfo/UploadFile";

    //获取积分数量及记录
    public static final String API_GET_CLONGCOIN_LIST = "http://api.example/StudentClongCoin/GetList";
    //获取分享标题和网址
    public static final String API_GET_SHARE_INFO = "http://api.example/PersonalInfo/GetShareInfo";

    //微信支付
    public static final String API_PAY_WXPAY = "http://api.example/pay/wxpay";
    //支付宝支付
    public static final String API_PAY_ALIPAY = "http://api.example/pay/alipay";
    //订单结果查询
    public static final String API_PAY_REQ_RESULT = "http://api.example/pay/orderquery";

    //卡通公仔接口
    //卡通公仔获取数据接口
    public static final String API_GET_CARTOON_SELECTION_LIST = "http://api.example/PersonalInfo/GetSelections";
    //卡通公仔获取其中一个详细信息接口
    public static final String API_GET_CARTOON_LIST = "http://api.example/PersonalInfo/GetCartoon";

    //获取好书推荐已读未读
    public static final String API_GET_INTERESTING_BOOK = "http://api.example/PersonalInfo/GetInterestingBook";
    //好书推荐---设置为已读
    public static final String API_SET_BOOK_HAS_READ = "http://api.example/PersonalInfo/StudentReadBookStatus";
    //儿歌--获取列表页
    public static final String API_GET_SONG_LIST = "http://api.example/PersonalInfo/GetChildrenSong";
    //儿歌---更新浏览量
    public static final String API_STATIS_CHILD_SONG = "http://api.example/PersonalInfo/UpdateChildrenBrowsingVolume";

    //阅读-获取点读图书详情
    public static final String API_GET_READPICTURE_DETAIL = "http://api.example/PersonalInfo/GetReadPictureDetail";
    //阅读-获取点读图书列表
    public static final String API_GET_READPICTURE_LIST = "http://api.example/PersonalInfo/GetReadPicture";

    /**
     * Endpoints under the VodClient path, exposed as constants only; no builder method in this
     * class references either of them.
     */
    public static final String API_GET_VOD_VIODE_AUTH = "http://api.example/VodClient/CreateUploadVideo";
    public static final String API_GET_VOD_IMAGE_AUTH = "http://api.example/VodClient/CreateUploadImage";

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private Api() {
    }

    public static Api getInstance() {
        // The outer check lets callers skip the lock once the object exists; the inner check under
        // the class lock stops two threads that both saw null from each creating their own
        // instance.
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }


    //添加收藏
    public ApiParams apiAddMyCollect(String requestTag, int requestBuz, String token, int pageId, int isCollection) {
        // GET request with the page id sent under the key "id" and the collect flag under
        // "iscollection"; the int flag is passed through unchanged, so its meaning is decided by
        // the server.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/AddMyCollect")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("id", pageId)
                .putRequestParams("iscollection", isCollection);
        return apiParams;
    }

    //根据ReadPictureBookID获取绘本详情
    public ApiParams apiGetReadPictureDetailById(String requestTag, int requestBuz, String token, int
            readPictureBookId) {
        // Same shape as apiAddMyCollect without the flag: token plus the book id under "id".
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/GetReadPictureDetailById")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("id", readPictureBookId);
        return apiParams;
    }

    //获取我收藏绘本列表
    public ApiParams apiGetMyCollectionList(String requestTag, int requestBuz, String token, int
            pageSize, int pageNum) {
        // One of two paged POST builders, together with apiGetMySoundRecordingList; pageSize and
        // pageNum are sent as "pagesize" and "pagenum" with no range check, so the caller must
        // supply values in the numbering the server uses.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.POST)
                .setRequestUrl("http://api.example/PersonalInfo/GetMyCollectionList")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("pagesize", pageSize)
                .putRequestParams("pagenum", pageNum);
        return apiParams;
    }

    //阅读量
    public ApiParams apiAddBrowseVolume(String requestTag, int requestBuz, String token, int
            readPictureBookId) {
        // Shares the "id" key with apiGetReadPictureDetailById, so the same book id value can feed
        // both calls.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/AddBrowseVolume")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("id", readPictureBookId);
        return apiParams;
    }

    //获取我的录音列表
    public ApiParams apiGetMySoundRecordingList(String requestTag, int requestBuz, String token, int
            pageSize, int pageNum) {
        // Paged POST with the same "pagesize" and "pagenum" keys as apiGetMyCollectionList; only
        // the URL differs.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.POST)
                .setRequestUrl("http://api.example/PersonalInfo/GetMySoundRecordingList")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("pagesize", pageSize)
                .putRequestParams("pagenum", pageNum);
        return apiParams;
    }

    //删除录音
    public ApiParams apiDeleteSoundRecord(String requestTag, int requestBuz, String token, int
            soundrecordid) {
        // The recording id goes out under "soundrecordid", as in apiGetInnerBookBySoundId, while
        // apiPostEvaluateResult, apiAddMyZan and apiUpateVolumeCount use "soundrecordingid". When
        // adding a builder, copy the key from the method that targets the same endpoint family.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/DeleteSoundRecord")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("soundrecordid", soundrecordid);
        return apiParams;
    }

    //绘本详情
    public ApiParams apiGetInnerBookByPictureBookId(String requestTag, int requestBuz, String token
            , int id) {
        // The int parameter is named id, but it is sent under "picturebookid", not "id".
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/GetInnerBookByPictureBookId")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("picturebookid", id);
        return apiParams;
    }

    //评测报告预览，以录音ID为查询条件
    public ApiParams apiGetInnerBookBySoundId(String requestTag, int requestBuz, String token, int
            id) {
        // Looks up inner pages by recording rather than by book, sending the recording id under
        // "soundrecordid".
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/GetInnerBookBySoundId")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("soundrecordid", id);
        return apiParams;
    }

    //提交评测结果
    public ApiParams apiPostEvaluateResult(String requestTag, int requestBuz, String token, int
            pictureBookId
            , int innerPageId, int evaluationReport, int soundRecordingId, int score, String
                                                   tencentSoundUrl, String comments, int haveStart,
                                           int fluency, int accuracy, int integrity) {
        // POST request that carries a whole evaluation at once. It sends the book and inner page,
        // the recording, the overall score and the sub-scores fluency, accuracy and integrity,
        // plus the sound URL and free-text comments. Parameters map one-to-one onto lowercase
        // keys, and many of them are adjacent ints. A caller that swaps two of those ints still
        // compiles but sends wrong values.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.POST)
                .setRequestUrl("http://api.example/PersonalInfo/ManageMySound")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("picturebookid", pictureBookId)
                .putRequestParams("innerpageid", innerPageId)
                .putRequestParams("evaluationreport", evaluationReport)
                .putRequestParams("soundrecordingid", soundRecordingId)
                .putRequestParams("score", score)
                .putRequestParams("tencentsoundurl", tencentSoundUrl)
                .putRequestParams("comments", comments)
                .putRequestParams("havestart", haveStart)
                .putRequestParams("fluency", fluency)
                .putRequestParams("accuracy", accuracy)
                .putRequestParams("integrity", integrity);
        return apiParams;
    }

    //发布拍圈
    public ApiParams apiPublishReadPicture(String requestTag, int requestBuz, String token, int
            soundId) {
        // Sends the recording id under "soundid", a third spelling beside "soundrecordid" and
        // "soundrecordingid".
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/PublishReadPicture")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("soundid", soundId);
        return apiParams;
    }

    //获取分享信息
    public ApiParams apiGetShareInfo(String requestTag, int requestBuz, String token, int typeid,
                                     int id) {
        // Uses the camel-case key "typeId", unlike "typeid" in apiAddMyZan; the URL is the same
        // one held in API_GET_SHARE_INFO.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/GetShareInfo")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("typeId", typeid)
                .putRequestParams("id", id);
        return apiParams;
    }

    //点赞
    public ApiParams apiAddMyZan(int requestBuz, String token, int soundRecordingId, int typeid,
                                 String requestTag) {
        // Argument order differs from the builders above, with requestBuz first and requestTag
        // last, so positional calls must follow this signature exactly.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/UpatePointsCount")
                .setRequestTag(requestTag)
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("soundrecordingid", soundRecordingId)
                .putRequestParams("typeid", typeid);
        return apiParams;
    }

    //播放录音量
    public ApiParams apiUpateVolumeCount(int requestBuz, String token, int soundRecordingId) {
        // No request tag is set here or in the two builders below, so only requestBuz identifies
        // these requests within ApiParams.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/UpateVolumeCount")
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("soundrecordingid", soundRecordingId);
        return apiParams;
    }

    //评测报告列表
    public ApiParams apiGetEvaluationReportList(int requestBuz, String token, int
            readPictureBookId) {
        // Lists the reports for one book, whose id is sent as "readpicturebookid".
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/GetMyEvaluationReport")
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("readpicturebookid", readPictureBookId);
        return apiParams;
    }

    //评测预览
    public ApiParams apiGetEvaluationReportDetail(int requestBuz, String token, int soundrecordid) {
        // Fetches one report preview by recording id; the key string below is sent exactly as
        // written, so it must stay in step with what the server reads.
        ApiParams apiParams = new ApiParams()
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.example/PersonalInfo/GetEvaluationReportDetail")
                .setRequestBuz(requestBuz)
                .putRequestParams("token", token)
                .putRequestParams("soundrecourdid", soundrecordid);
        return apiParams;
    }
}
