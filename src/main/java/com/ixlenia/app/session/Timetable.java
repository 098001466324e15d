/*
 * Serializable record of a Timetable row: date and time strings, with form, channel, subject and
 * name each in _en, _zhs and _zht variants.
 */
package com.ixlenia.app.session;

import java.io.Serializable;

public class Timetable implements Serializable{
	
	public int tid;
    public String date;
    public String starttime;
    public String time;
    public String form_en;
    public String form_zhs;
    public String form_zht;
    public String channel_en;
    public String channel_zhs;
    public String channel_zht;
    public String subject_en;
    public String subject_zhs;
    public String subject_zht;
    public String name_en;
    public String name_zhs;
    public String name_zht;    
}
