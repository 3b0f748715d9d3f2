/*
 * Holds a mutable RTSP stream URL and a selected-stream index that starts at 0.
 */
package com.zalmelio.maashakti.utils;

public class StreamConfig {

    public static String liveStreamUrl = "rtsp://stream.example:1935/live-fullhd/live_360p";
    public static int selectedStream;

}
