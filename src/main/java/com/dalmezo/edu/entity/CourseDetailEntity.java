/*
 * Course detail response split into two nested beans: registration data for the enrolled course
 * and attendance data for how classes are being taken. The attendance bean in turn holds a list of
 * per-session entries, so a full detail is a three-level tree of plain getters and setters.
 * Nothing here validates or links the two halves; either stays null when the source leaves it out.
 */
package com.dalmezo.edu.entity;

import java.util.List;

/**
 * 课程详情
 */
public class CourseDetailEntity {

    /**
     * Registration half; null until a setter or mapper assigns it, so callers should check before
     * reading nested fields.
     */
    private RegistermodelBean registermodel;
    private HavingmodelBean havingmodel;

    public RegistermodelBean getRegistermodel() {
        return registermodel;
    }

    public void setRegistermodel(RegistermodelBean registermodel) {
        this.registermodel = registermodel;
    }

    public HavingmodelBean getHavingmodel() {
        return havingmodel;
    }

    public void setHavingmodel(HavingmodelBean havingmodel) {
        this.havingmodel = havingmodel;
    }

    /**
     * Static nested class, so it can be created on its own without an enclosing CourseDetailEntity
     * instance.
     */
    public static class RegistermodelBean {

        private int studentid;
        private int courseid;
        private String coursename;
        private String coursecontent;
        private String courselevel;
        /**
         * Total course count is an int here, while the attendance side keeps its class count as a
         * String, so comparing them needs parsing.
         */
        private int sumcourse;
        /**
         * Kept as raw text; no date or status parsing happens in this class.
         */
        private String signup;
        private String counselorname;
        private String teachingtarget;

        public int getStudentid() {
            return studentid;
        }

        public void setStudentid(int studentid) {
            this.studentid = studentid;
        }

        public int getCourseid() {
            return courseid;
        }

        public void setCourseid(int courseid) {
            this.courseid = courseid;
        }

        public String getCoursename() {
            return coursename;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public String getCoursecontent() {
            return coursecontent;
        }

        public void setCoursecontent(String coursecontent) {
            this.coursecontent = coursecontent;
        }

        public String getCourselevel() {
            return courselevel;
        }

        public void setCourselevel(String courselevel) {
            this.courselevel = courselevel;
        }

        public int getSumcourse() {
            return sumcourse;
        }

        public void setSumcourse(int sumcourse) {
            this.sumcourse = sumcourse;
        }

        public String getSignup() {
            return signup;
        }

        public void setSignup(String signup) {
            this.signup = signup;
        }

        public String getCounselorname() {
            return counselorname;
        }

        public void setCounselorname(String counselorname) {
            this.counselorname = counselorname;
        }

        public String getTeachingtarget() {
            return teachingtarget;
        }

        public void setTeachingtarget(String teachingtarget) {
            this.teachingtarget = teachingtarget;
        }
    }

    /**
     * Attendance half of the detail; also static, so it and its nested list entry class can be
     * created independently of the outer object.
     */
    public static class HavingmodelBean {

        /**
         * Class count as text; unlike remainclasses it is not numeric, so it is shown or parsed as
         * given.
         */
        private String havingclasses;
        private String status;
        private int coursealias;
        private String teacher;
        private String havingclassroom;
        /**
         * Start and end times are plain Strings with no ordering check between them.
         */
        private String starttime;
        private String endtime;
        /**
         * Int remaining-class count, 0 when never set.
         */
        private int remainclasses;
        /**
         * Per-session entries; stays null rather than an empty list when absent, so iterate only
         * after a null check.
         */
        private List<HavingtimelistBean> havingtimelist;

        public String getHavingclasses() {
            return havingclasses;
        }

        public void setHavingclasses(String havingclasses) {
            this.havingclasses = havingclasses;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getCoursealias() {
            return coursealias;
        }

        public void setCoursealias(int coursealias) {
            this.coursealias = coursealias;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public String getHavingclassroom() {
            return havingclassroom;
        }

        public void setHavingclassroom(String havingclassroom) {
            this.havingclassroom = havingclassroom;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public int getRemainclasses() {
            return remainclasses;
        }

        public void setRemainclasses(int remainclasses) {
            this.remainclasses = remainclasses;
        }

        public List<HavingtimelistBean> getHavingtimelist() {
            return havingtimelist;
        }

        public void setHavingtimelist(List<HavingtimelistBean> havingtimelist) {
            this.havingtimelist = havingtimelist;
        }

        /**
         * One session entry, carrying its own id, course name and session time as text.
         */
        public static class HavingtimelistBean {

            /**
             * Int id defaulting to 0, so a missing id cannot be told apart from a real 0 here.
             */
            private int id;
            private String coursename;
            private String havingclasstime;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCoursename() {
                return coursename;
            }

            public void setCoursename(String coursename) {
                this.coursename = coursename;
            }

            public String getHavingclasstime() {
                return havingclasstime;
            }

            public void setHavingclasstime(String havingclasstime) {
                this.havingclasstime = havingclasstime;
            }
        }
    }
}
