package com.dalmezo.tim.ui;

/**
 * 在线课堂(学生端). ClassTimeDetailActivity 以此名启动课堂界面, 界面与逻辑即 TIClassroomActivity
 * (同样的 extras: "roomid", "myself", "teacher", "userlist"; 布局 activity_ti_classroom2)
 */
public class TIClassroom2Activity extends TIClassroomActivity {
}
