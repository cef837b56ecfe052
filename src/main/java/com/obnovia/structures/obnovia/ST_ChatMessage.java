package com.obnovia.structures.obnovia;

/**
 * One chat message with every value as a plain string, including Time. The no-arg constructor
 * leaves every field null.
 */
public class ST_ChatMessage {

    public String MessageKey;
    public String UserID;
    public String MessageText;
    public String imageUrl;
    public String Time;
    public String Name;

    public ST_ChatMessage(String MessageKey, String UserID, String MessageText, String imageUrl, String Time, String Name) {

        this.MessageKey = MessageKey;
        this.UserID = UserID;
        this.MessageText = MessageText;
        this.imageUrl = imageUrl;
        this.Time = Time;
        this.Name = Name;
    }

    public  ST_ChatMessage()
    {

    }
}
