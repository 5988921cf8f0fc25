package com.mibevia.zeninfosysbroadcast.pojo;

// one broadcast of api_notification.php's data array, filled by Gson
public class BroadcastListPojo {

    private String title;
    private String message;
    private String date;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
