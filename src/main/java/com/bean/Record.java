package com.bean;

/**
 * One recording: its file name in the record folder, and the display name, date and duration
 * that RecordDataLoader fills in later.
 */
public class Record {
    private String name;
    private String displayName;
    private String date;
    private int duration = -1;

    public Record(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
