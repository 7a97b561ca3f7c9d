/*
 * Holds one picture book entry (text fields, two flags, two counts and a list of
 * PictbookRecordEntity items) and moves it between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and CREATOR rebuilds an instance through the
 * Parcel constructor, which reads them back in exactly that order. The list is shared state:
 * setDubbingshow stores a fresh ArrayList, while getDubbingshow hands out that same list.
 */
package com.dalmezo.edu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PictbookInfoEntity implements Parcelable
{
    private int id;
    private String name;
    private String imageurl;
    private String titlecolor;
    private String studentreadstatus;
    private boolean ishorscreen;
    private int browsevolume;
    private String level;
    private int readpicturecount;
    private boolean iscollection;
    /**
     * Null after the no-argument constructor until setDubbingshow runs; an instance built from a
     * Parcel always has a list.
     */
    private ArrayList<PictbookRecordEntity> dubbingshow;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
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

    public String getTitlecolor()
    {
        return titlecolor;
    }

    public void setTitlecolor(String titlecolor)
    {
        this.titlecolor = titlecolor;
    }

    public String getStudentreadstatus()
    {
        return studentreadstatus;
    }

    public void setStudentreadstatus(String studentreadstatus)
    {
        this.studentreadstatus = studentreadstatus;
    }

    public boolean isIshorscreen()
    {
        return ishorscreen;
    }

    public void setIshorscreen(boolean ishorscreen)
    {
        this.ishorscreen = ishorscreen;
    }

    public int getBrowsevolume()
    {
        return browsevolume;
    }

    public void setBrowsevolume(int browsevolume)
    {
        this.browsevolume = browsevolume;
    }

    public String getLevel()
    {
        return level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    public int getReadpicturecount()
    {
        return readpicturecount;
    }

    public void setReadpicturecount(int readpicturecount)
    {
        this.readpicturecount = readpicturecount;
    }

    public boolean isIscollection()
    {
        return iscollection;
    }

    public void setIscollection(boolean iscollection)
    {
        this.iscollection = iscollection;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this entity.
     */
    public ArrayList<PictbookRecordEntity> getDubbingshow()
    {
        return dubbingshow;
    }

    /**
     * Puts the elements into a new ArrayList, so later changes to the caller's list do not reach
     * this entity, though the element objects are shared; a null argument makes addAll throw
     * NullPointerException.
     */
    public void setDubbingshow(List<PictbookRecordEntity> dubbingshow)
    {
        this.dubbingshow = new ArrayList<>();
        this.dubbingshow.addAll(dubbingshow);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the read order in the Parcel constructor field for field; a field
        // added to one side but not the other shifts every later read.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imageurl);
        dest.writeString(this.titlecolor);
        dest.writeString(this.studentreadstatus);
        // Booleans go out as one byte, 1 or 0, and come back true for any nonzero byte.
        dest.writeByte(this.ishorscreen ? (byte) 1 : (byte) 0);
        dest.writeInt(this.browsevolume);
        dest.writeString(this.level);
        dest.writeInt(this.readpicturecount);
        dest.writeByte(this.iscollection ? (byte) 1 : (byte) 0);
        dest.writeList(this.dubbingshow);
    }

    public PictbookInfoEntity()
    {
    }

    protected PictbookInfoEntity(Parcel in)
    {
        this.id = in.readInt();
        this.name = in.readString();
        this.imageurl = in.readString();
        this.titlecolor = in.readString();
        this.studentreadstatus = in.readString();
        this.ishorscreen = in.readByte() != 0;
        this.browsevolume = in.readInt();
        this.level = in.readString();
        this.readpicturecount = in.readInt();
        this.iscollection = in.readByte() != 0;
        // readList fills an existing list rather than returning one, so the list is created first;
        // PictbookRecordEntity's class loader lets each element be found and rebuilt through its
        // own CREATOR.
        this.dubbingshow = new ArrayList<>();
        in.readList(this.dubbingshow, PictbookRecordEntity.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray
     * gives an array of null slots of the requested size.
     */
    public static final Creator<PictbookInfoEntity> CREATOR = new Creator<PictbookInfoEntity>()
    {
        @Override
        public PictbookInfoEntity createFromParcel(Parcel source)
        {
            return new PictbookInfoEntity(source);
        }

        @Override
        public PictbookInfoEntity[] newArray(int size)
        {
            return new PictbookInfoEntity[size];
        }
    };
}
