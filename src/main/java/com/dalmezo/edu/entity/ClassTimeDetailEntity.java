/*
 * Lesson detail parsed from JSON, holding nested lists of homework assignments and classroom
 * achievements, where each assignment carries its uploaded media. Only the innermost HomeworkBean
 * is Parcelable, so single media entries can travel between Android components in an Intent or
 * Bundle, while the outer objects cannot. Apart from remaintime, the outer fields have no setters
 * and get their values only from reflection-based parsing.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 课次详情 (Course/CourseTimeDetail 的 courseDetail)，JSON 键与字段名相同
 */
public class ClassTimeDetailEntity {

    private String coursename;
    private String classname;
    private String teachername;
    private String classroomname;
    /**
     * Start and end times are kept as the text received; nothing here parses or checks them.
     */
    private String starttime;
    private String endtime;
    private String coursestage;
    /**
     * 课次状态, 例如 "待完成"
     */
    private String status;
    /**
     * 是否为在线课
     */
    private boolean isonline;
    /**
     * 当前能否进入在线教室
     */
    private boolean isenterclassroom;
    /**
     * 是否显示距开课倒计时
     */
    private boolean showremaintime;
    /**
     * 距开课剩余秒数(整数文本)
     */
    private String remaintime;
    /**
     * 课堂回放地址; 空、"0"、"-1" 表示没有回放
     */
    private String returnvideourl;
    /**
     * 在线教室号
     */
    private String classid;
    /**
     * 教学内容，结构由教学内容页解释(Gson 按 JSON 解析为 Map / List)；为 null 时不显示课次标签页
     */
    private Object teachemodel;
    /**
     * 课后作业
     */
    private List<HomeworklistBean> homeworklist;
    /**
     * 课堂成就
     */
    private List<AchievemodelBean> achievemodel;

    public String getCoursename() {
        return coursename;
    }

    public String getClassname() {
        return classname;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getClassroomname() {
        return classroomname;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getCoursestage() {
        return coursestage;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The getter is named isIsonline because the field itself is named isonline. Renaming the
     * field would change the JSON key it binds to.
     */
    public boolean isIsonline() {
        return isonline;
    }

    public boolean isIsenterclassroom() {
        return isenterclassroom;
    }

    public boolean isShowremaintime() {
        return showremaintime;
    }

    /**
     * Callers must turn this text into an integer themselves and handle null or non-numeric
     * values.
     */
    public String getRemaintime() {
        return remaintime;
    }

    /**
     * The only setter on the outer class, so remaintime is the one value that can be replaced
     * after parsing.
     */
    public void setRemaintime(String remaintime) {
        this.remaintime = remaintime;
    }

    /**
     * No filtering happens here, so callers must rule out null, empty, "0" and "-1" before
     * treating the value as playable.
     */
    public String getReturnvideourl() {
        return returnvideourl;
    }

    public String getClassid() {
        return classid;
    }

    public Object getTeachemodel() {
        return teachemodel;
    }

    /**
     * This list, like achievemodel, stays null when the key is absent from the JSON, so callers
     * should test it before iterating.
     */
    public List<HomeworklistBean> getHomeworklist() {
        return homeworklist;
    }

    public List<AchievemodelBean> getAchievemodel() {
        return achievemodel;
    }

    /**
     * One homework assignment. Submission and grading are signalled by whether the two time
     * strings are empty, not by flags, and isexpired is set independently of both.
     */
    public static class HomeworklistBean {

        private int id;
        private String homeworkcontent;
        /**
         * 学生提交时间，空为未提交
         */
        private String studentcreatetimestr;
        /**
         * 老师批改时间，空为未批改
         */
        private String teachercreatetimestr;
        private String teachercomment;
        /**
         * 老师评星 0-5
         */
        private int interstellarreview;
        /**
         * 是否已过提交期限
         */
        private boolean isexpired;
        /**
         * 已提交的图片/视频
         */
        private List<HomeworkBean> homework;

        public int getId() {
            return id;
        }

        public String getHomeworkcontent() {
            return homeworkcontent;
        }

        public String getStudentcreatetimestr() {
            return studentcreatetimestr;
        }

        public String getTeachercreatetimestr() {
            return teachercreatetimestr;
        }

        public String getTeachercomment() {
            return teachercomment;
        }

        public int getInterstellarreview() {
            return interstellarreview;
        }

        /**
         * Same is-prefix naming as isIsonline, because the field is named isexpired.
         */
        public boolean isIsexpired() {
            return isexpired;
        }

        public List<HomeworkBean> getHomework() {
            return homework;
        }

        /**
         * One uploaded image or video. Its setters and Parcelable support let it be built in code
         * and passed between screens.
         */
        public static class HomeworkBean implements Parcelable {

            private int id;
            /**
             * 类型: 1 图片, 2 视频
             */
            private int typeid;
            /**
             * 图片地址(视频时为视频地址)
             */
            private String picturepath;
            /**
             * 视频封面
             */
            private String thumbnail;
            /**
             * 阿里云点播媒体id
             */
            private String aliyunmediaid;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getTypeid() {
                return typeid;
            }

            public void setTypeid(int typeid) {
                this.typeid = typeid;
            }

            public String getPicturepath() {
                return picturepath;
            }

            public void setPicturepath(String picturepath) {
                this.picturepath = picturepath;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public String getAliyunmediaid() {
                return aliyunmediaid;
            }

            public void setAliyunmediaid(String aliyunmediaid) {
                this.aliyunmediaid = aliyunmediaid;
            }

            /**
             * Returns 0 because the parcel holds no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes two ints and then three strings. This order is the parcel layout, and it must
             * match the protected constructor exactly, or values would land in the wrong fields.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.id);
                dest.writeInt(this.typeid);
                dest.writeString(this.picturepath);
                dest.writeString(this.thumbnail);
                dest.writeString(this.aliyunmediaid);
            }

            public HomeworkBean() {
            }

            /**
             * Reads id, typeid, picturepath, thumbnail and aliyunmediaid in the same order they
             * were written. A string written as null comes back as null.
             */
            protected HomeworkBean(Parcel in) {
                this.id = in.readInt();
                this.typeid = in.readInt();
                this.picturepath = in.readString();
                this.thumbnail = in.readString();
                this.aliyunmediaid = in.readString();
            }

            /**
             * The Android parcel machinery looks up CREATOR by name to rebuild instances and
             * arrays, so it must stay public static final. newArray only allocates, leaving each
             * slot null.
             */
            public static final Parcelable.Creator<HomeworkBean> CREATOR = new Parcelable.Creator<HomeworkBean>() {
                @Override
                public HomeworkBean createFromParcel(Parcel source) {
                    return new HomeworkBean(source);
                }

                @Override
                public HomeworkBean[] newArray(int size) {
                    return new HomeworkBean[size];
                }
            };
        }
    }

    /**
     * One classroom achievement line with its score, read-only and filled by parsing.
     */
    public static class AchievemodelBean {

        private String content;
        private int totalscore;

        public String getContent() {
            return content;
        }

        public int getTotalscore() {
            return totalscore;
        }
    }
}
