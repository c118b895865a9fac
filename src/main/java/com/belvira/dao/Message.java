/*
 * Stores a short text record with a status and a type, persisted through MessageDao in DBManager's
 * default session. createMessage builds an unread record of type Type_Message stamped with the
 * current time. save then inserts it, using the creation time in milliseconds as its key, or
 * updates it once that key is positive.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
	private static final long serialVersionUID = 5787792545182700307L;

	/**
	 * Values for status; createMessage starts every message at STATUS_UNREADED.
	 */
	public static final int STATUS_UNREADED = 0;
	public static final int STATUS_READED = 1;
	/**
	 * Values for type; createMessage uses Type_Message.
	 */
	public static final int Type_Message = 1;
	public static final int Type_Recived = 2;

	private  long systemID;
    private  Date createdAt;
    private  String note;
    private  String content;
    private  Integer status;
    private  Integer type;
    
    public Message() {
    	
    }

    public Message(long systemID) {
        this.systemID = systemID;
    }

    public Message(long systemID, Date createdAt, String note, String content, Integer status, Integer type) {
        this.systemID = systemID;
        this.createdAt = createdAt;
        this.note = note;
        this.content = content;
        this.status = status;
        this.type = type;
    }

    public long getSystemID() {
        return systemID;
    }

    public void setSystemID(long systemID) {
        this.systemID = systemID;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void save() {
     	// A key above zero counts as stored, so it is updated. Otherwise createdAt must be set,
     	// and its milliseconds become the key, e.g. a message created at 5000 ms gets systemID
     	// 5000 before the insert.
     	if (this.getSystemID() > 0) 	{
    		DBManager.getInstance().getDefaultSession().getMessageDao().update(this);
    	} else {
    		this.setSystemID(this.getCreatedAt().getTime());
    		DBManager.getInstance().getDefaultSession().getMessageDao().insert(this);
    	}
    }


   	/**
   	 * The text goes into note and content stays null. The message is not saved until the caller
   	 * calls save.
   	 */
   	public static Message createMessage( String message ) {

   		Message msg = new Message();
   		msg.setCreatedAt(new Date());
   		msg.setNote(message);
   		msg.setStatus(STATUS_UNREADED);
   		msg.setType(Type_Message);
   		return msg;
   	}

}
