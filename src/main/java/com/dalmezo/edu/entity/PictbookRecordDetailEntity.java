/*
 * Stores the values for one recording entry: ids, page data, text and sound links as Strings,
 * several int scores and one boolean flag, each reached through a getter and setter pair that does
 * no checking. Unlike the other entities beside it, it implements no interface, so it cannot be
 * written to a Parcel the way they are.
 */
package com.dalmezo.edu.entity;

public class PictbookRecordDetailEntity
{
    /**
     * Every int field starts at 0 and every String at null until set, so a 0 here cannot be told
     * apart from a value never supplied.
     */
    private int picturebookid;
    private String innerpictureurl;
    private String tencentsoundurl;
    private int studentid;
    private String comments;
    private String studentimgurl;
    private String studentname;
    private String centence;
    private String originalsound;
    private int innerpageid;
    private String mysoundurl;
    /**
     * Kept as an int, whereas PictbookRecordEntity keeps its score as a String, so moving a score
     * between the two needs a conversion.
     */
    private int score;
    /**
     * An int rather than a boolean; the setter accepts any value, including negatives.
     */
    private int havestart;
    private int evaluationreport;
    /**
     * fluency, accuracy and integrity are stored independently of score; nothing here computes one
     * from the others.
     */
    private int fluency;
    private int accuracy;
    /**
     * Same type as the soundRecordId int in PictbookRecordEntity but under a different spelling,
     * so mapping code has to pair them by hand.
     */
    private int soundrecordingid;
    private int integrity;
    /**
     * Starts false, so an instance built without calling setCansoundrecord reports false.
     */
    private boolean cansoundrecord;
    /**
     * pagenumber and innerpageid are separate ints; nothing here keeps them consistent with each
     * other.
     */
    private int pagenumber;

    /**
     * The accessors below store and return values unchanged; none trims, validates or converts.
     */
    public int getPicturebookid()
    {
        return picturebookid;
    }

    public void setPicturebookid(int picturebookid)
    {
        this.picturebookid = picturebookid;
    }

    public String getInnerpictureurl()
    {
        return innerpictureurl;
    }

    public void setInnerpictureurl(String innerpictureurl)
    {
        this.innerpictureurl = innerpictureurl;
    }

    public String getTencentsoundurl()
    {
        return tencentsoundurl;
    }

    public void setTencentsoundurl(String tencentsoundurl)
    {
        this.tencentsoundurl = tencentsoundurl;
    }

    public int getStudentid()
    {
        return studentid;
    }

    public void setStudentid(int studentid)
    {
        this.studentid = studentid;
    }

    public String getComments()
    {
        return comments;
    }

    public void setComments(String comments)
    {
        this.comments = comments;
    }

    public String getStudentimgurl()
    {
        return studentimgurl;
    }

    public void setStudentimgurl(String studentimgurl)
    {
        this.studentimgurl = studentimgurl;
    }

    public String getStudentname()
    {
        return studentname;
    }

    public void setStudentname(String studentname)
    {
        this.studentname = studentname;
    }

    public String getCentence()
    {
        return centence;
    }

    public void setCentence(String centence)
    {
        this.centence = centence;
    }

    public String getOriginalsound()
    {
        return originalsound;
    }

    public void setOriginalsound(String originalsound)
    {
        this.originalsound = originalsound;
    }

    public int getInnerpageid()
    {
        return innerpageid;
    }

    public void setInnerpageid(int innerpageid)
    {
        this.innerpageid = innerpageid;
    }

    public String getMysoundurl()
    {
        return mysoundurl;
    }

    public void setMysoundurl(String mysoundurl)
    {
        this.mysoundurl = mysoundurl;
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public int getHavestart()
    {
        return havestart;
    }

    public void setHavestart(int havestart)
    {
        this.havestart = havestart;
    }

    public int getEvaluationreport()
    {
        return evaluationreport;
    }

    public void setEvaluationreport(int evaluationreport)
    {
        this.evaluationreport = evaluationreport;
    }

    public int getSoundrecordingid()
    {
        return soundrecordingid;
    }

    public void setSoundrecordingid(int soundrecordingid)
    {
        this.soundrecordingid = soundrecordingid;
    }

    public int getFluency()
    {
        return fluency;
    }

    public void setFluency(int fluency)
    {
        this.fluency = fluency;
    }

    public int getAccuracy()
    {
        return accuracy;
    }

    public void setAccuracy(int accuracy)
    {
        this.accuracy = accuracy;
    }

    public int getIntegrity()
    {
        return integrity;
    }

    public void setIntegrity(int integrity)
    {
        this.integrity = integrity;
    }

    public boolean isCansoundrecord()
    {
        return cansoundrecord;
    }

    public void setCansoundrecord(boolean cansoundrecord)
    {
        this.cansoundrecord = cansoundrecord;
    }

    public int getPagenumber()
    {
        return pagenumber;
    }

    public void setPagenumber(int pagenumber)
    {
        this.pagenumber = pagenumber;
    }
}
