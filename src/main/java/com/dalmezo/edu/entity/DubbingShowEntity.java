/*
 * Holds one dubbing recording's display data: student details, score, praise and volume counts,
 * and a comment. The class is marked @Deprecated, so the compiler warns wherever it is still
 * referenced; it has no persistence or parceling, only getters and setters that a name-based
 * mapper can fill.
 */
package com.dalmezo.edu.entity;

/**
 * 配音展示信息实体类
 */
@Deprecated
public class DubbingShowEntity {

    /**
     * Two int ids, both 0 when unset, so 0 cannot be told apart from a missing value.
     */
    private int soundrecordingid;
    private int readpictureid;
    private String studentname;
    private String studentenglishname;
    private String studentimage;
    private int score;
    /**
     * Boolean whose getter follows the is-prefix bean rule, giving the double-prefixed name
     * isIspraise.
     */
    private boolean ispraise;
    /**
     * Praise and volume counts are stored independently; setting ispraise does not change
     * praisecount here.
     */
    private int praisecount;
    private int volumecount;
    /**
     * Recording time kept as text with no parsing.
     */
    private String soundrecordingtime;
    /**
     * An int, not a boolean, so it carries whatever number the source sends.
     */
    private int havestart;
    private String comment;

    public int getSoundrecordingid() {
        return soundrecordingid;
    }

    public void setSoundrecordingid(int soundrecordingid) {
        this.soundrecordingid = soundrecordingid;
    }

    public int getReadpictureid() {
        return readpictureid;
    }

    public void setReadpictureid(int readpictureid) {
        this.readpictureid = readpictureid;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getStudentenglishname() {
        return studentenglishname;
    }

    public void setStudentenglishname(String studentenglishname) {
        this.studentenglishname = studentenglishname;
    }

    public String getStudentimage() {
        return studentimage;
    }

    public void setStudentimage(String studentimage) {
        this.studentimage = studentimage;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isIspraise() {
        return ispraise;
    }

    public void setIspraise(boolean ispraise) {
        this.ispraise = ispraise;
    }

    public int getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(int praisecount) {
        this.praisecount = praisecount;
    }

    public int getVolumecount() {
        return volumecount;
    }

    public void setVolumecount(int volumecount) {
        this.volumecount = volumecount;
    }

    public String getSoundrecordingtime() {
        return soundrecordingtime;
    }

    public void setSoundrecordingtime(String soundrecordingtime) {
        this.soundrecordingtime = soundrecordingtime;
    }

    public int getHavestart() {
        return havestart;
    }

    public void setHavestart(int havestart) {
        this.havestart = havestart;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
