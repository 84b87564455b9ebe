/*
 * Holds the int codes under which events are reported, such as stream frames, photo and recording
 * state, file deletion, SD card, WiFi, RTSP, night mode, password and 4G updates. The class only
 * defines public static final constants and has no state or behavior.
 */
package com.ixrovik.lwcxserver;

/**
 * 消息上报参数
 */

public class HandlerParams {
    public static final int GET_STREAM=0;       //视频流帧
    public static final int PHOTO_TAKING_FAILED=1;
    public static final int PHOTO_TIP=2;
    public static final int RECEIVED_START_RECORDING=3;
    public static final int RECEIVED_STOP_RECORDING=4;
    public static final int UPDATE_RECORDING_TIME=5;
    public static final int REFRESH_CONTROL_STATE=6;
    public static final int VIDEO_DELETE_FILE=7;
    public static final int VIDEO_CANCEL_DELETE_FILE=8;
    public static final int PHOTO_DELETE_FILE=9;
    /**
     * Values are not contiguous: after 9 the next code is 16, so code that switches on these must
     * use the constants rather than assume a dense range.
     */
    public static final int PHOTO_CANCEL_DELETE_FILE=16;
    public static final int DELETE_FLIGHT_RECORDS=17;
    public static final int CANCEL_DELETE_FLIGHT_RECORDS=18;
    public static final int DELETE_FLIGHT_DIALOG_RECORDS=19;
    public static final int CANCEL_DELETE_FLIGHT_DIALOG_RECORDS=20;
    public static final int OBTAINING_CARD_INFORMATION=21;
    public static final int UPDATE_FRAME_RATE_RECORDING_TIME=22;
    public static final int MODULE_WIFI_CONNECTION_STATUS=23;
    public static final int CONNECT_TO_WIFI=24;
    public static final int DISCONNECT_WIFI=25;
    /**
     * Another jump follows here, from 25 to 32, and each constant still has a distinct value.
     */
    public static final int RTSP_PHOTO_STATE=32;
    public static final int RTSP_VIDEO_STATE_START=33;
    public static final int RTSP_VIDEO_STATE_STOP=34;
    public static final int OPEN_NIGHT_MODE=35;
    public static final int PASSWORD_CORRECT=36;
    public static final int PASSWORD_CANCEL=37;
    public static final int DISPLAY_4G_MODE=38;
    public static final int INFO_4G=39;





}
