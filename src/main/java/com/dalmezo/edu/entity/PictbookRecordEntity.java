/*
 * Holds one recording entry (two ids, student and book text fields, a String score, three int
 * sub-scores, counts and two flags) and passes it between Android components as a Parcelable. It
 * is the element type of the list carried by PictbookInfoEntity, which unparcels it through this
 * class's class loader and CREATOR. writeToParcel writes all 19 fields in a fixed order and the
 * Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PictbookRecordEntity implements Parcelable
{
    private int soundRecordId;
    private int pictureBookId;
    private String studentname;
    private String studentenglishname;
    private String studentimg;
    private String name;
    private String imageurl;
    private String status;
    /**
     * Held as a String, not a number, so it may be null or non-numeric text;
     * PictbookRecordDetailEntity keeps its score as an int.
     */
    private String score;
    private String comment;
    /**
     * An int, not a boolean; no range is enforced.
     */
    private int havestart;
    private String soundrecordingtime;
    private int fluency;
    private int accuracy;
    private int integrity;
    /**
     * ispraise and praisecount are set separately; no setter keeps the count in step with the
     * flag.
     */
    private boolean ispraise;
    private int praisecount;
    private int volumecount;
    /**
     * Starts false and changes only through setIsmine or when read from a Parcel.
     */
    private boolean ismine;

    public int getSoundRecordId()
    {
        return soundRecordId;
    }

    public void setSoundRecordId(int soundRecordId)
    {
        this.soundRecordId = soundRecordId;
    }

    public int getPictureBookId()
    {
        return pictureBookId;
    }

    public void setPictureBookId(int pictureBookId)
    {
        this.pictureBookId = pictureBookId;
    }

    public String getStudentname()
    {
        return studentname;
    }

    public void setStudentname(String studentname)
    {
        this.studentname = studentname;
    }

    public String getStudentenglishname()
    {
        return studentenglishname;
    }

    public void setStudentenglishname(String studentenglishname)
    {
        this.studentenglishname = studentenglishname;
    }

    public String getStudentimg()
    {
        return studentimg;
    }

    public void setStudentimg(String studentimg)
    {
        this.studentimg = studentimg;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getImageurl()
    {
        return imageurl;
    }

    public void setImageurl(String imageurl)
    {
        this.imageurl = imageurl;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public int getHavestart()
    {
        return havestart;
    }

    public void setHavestart(int havestart)
    {
        this.havestart = havestart;
    }

    public String getSoundrecordingtime()
    {
        return soundrecordingtime;
    }

    public void setSoundrecordingtime(String soundrecordingtime)
    {
        this.soundrecordingtime = soundrecordingtime;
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

    public boolean isIspraise()
    {
        return ispraise;
    }

    public void setIspraise(boolean ispraise)
    {
        this.ispraise = ispraise;
    }

    public int getPraisecount()
    {
        return praisecount;
    }

    public void setPraisecount(int praisecount)
    {
        this.praisecount = praisecount;
    }

    public int getVolumecount()
    {
        return volumecount;
    }

    public void setVolumecount(int volumecount)
    {
        this.volumecount = volumecount;
    }

    public boolean isIsmine()
    {
        return ismine;
    }

    public void setIsmine(boolean ismine)
    {
        this.ismine = ismine;
    }

    @Override
    public int describeContents()
    {
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order here is the wire format: 2 ints, 8 Strings, an int, a String, 3 ints, a byte, 2
        // ints and a byte. Moving or inserting one write without the matching read would hand
        // every later field the wrong bytes.
        dest.writeInt(this.soundRecordId);
        dest.writeInt(this.pictureBookId);
        // writeString accepts null and readString gives null back, so unset text fields survive
        // the round trip as null.
        dest.writeString(this.studentname);
        dest.writeString(this.studentenglishname);
        dest.writeString(this.studentimg);
        dest.writeString(this.name);
        dest.writeString(this.imageurl);
        dest.writeString(this.status);
        dest.writeString(this.score);
        dest.writeString(this.comment);
        dest.writeInt(this.havestart);
        dest.writeString(this.soundrecordingtime);
        dest.writeInt(this.fluency);
        dest.writeInt(this.accuracy);
        dest.writeInt(this.integrity);
        // Booleans go as one byte: true becomes 1 and readByte() != 0 turns it back into true; any
        // nonzero byte would read as true.
        dest.writeByte(this.ispraise ? (byte) 1 : (byte) 0);
        dest.writeInt(this.praisecount);
        dest.writeInt(this.volumecount);
        dest.writeByte(this.ismine ? (byte) 1 : (byte) 0);
    }

    public PictbookRecordEntity()
    {
    }

    /**
     * Reads each field in the order writeToParcel wrote it; outside this package and its
     * subclasses it is reached only through CREATOR.
     */
    protected PictbookRecordEntity(Parcel in)
    {
        this.soundRecordId = in.readInt();
        this.pictureBookId = in.readInt();
        this.studentname = in.readString();
        this.studentenglishname = in.readString();
        this.studentimg = in.readString();
        this.name = in.readString();
        this.imageurl = in.readString();
        this.status = in.readString();
        this.score = in.readString();
        this.comment = in.readString();
        this.havestart = in.readInt();
        this.soundrecordingtime = in.readString();
        this.fluency = in.readInt();
        this.accuracy = in.readInt();
        this.integrity = in.readInt();
        this.ispraise = in.readByte() != 0;
        this.praisecount = in.readInt();
        this.volumecount = in.readInt();
        this.ismine = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when unparceling, including for each element of the
     * list in PictbookInfoEntity.
     */
    public static final Creator<PictbookRecordEntity> CREATOR = new Creator<PictbookRecordEntity>()
    {
        @Override
        public PictbookRecordEntity createFromParcel(Parcel source)
        {
            return new PictbookRecordEntity(source);
        }

        @Override
        public PictbookRecordEntity[] newArray(int size)
        {
            // Returns an array of the requested size whose slots are all null.
            return new PictbookRecordEntity[size];
        }
    };
}
