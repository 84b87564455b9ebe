/*
 * Defines the int codes exchanged with the camera library: callback types, frame and stream types,
 * outgoing command numbers, preview quality levels, and incoming reply or event codes. Only public
 * static final constants live here. Several groups reuse the same small numbers, so a value has
 * meaning only together with the group or callback that carries it.
 */
package com.ixrovik.lwcxserver;

public class Msg_Type {

    /**
     * Callback type codes. CB_TYPE_STREAM shares the value 1 with FRMAE_TYPE_VIDEO_YUV_STREAM and
     * MSG_CMD_SWITCH_CAMERA, so these groups must not be mixed in one switch.
     */
    public  static   final  int CB_TYPE_STREAM=1;
    public  static   final  int CB_TYPE_SDCARD_LIST=2;
    public  static   final  int CB_TYPE_SDCARD_PLAYBACK=3;

    public  static   final  int FRMAE_TYPE_VIDEO_YUV_STREAM=1;
    public  static   final  int FRAME_TYPE_PHOTO_STREAM=2;
    /**
     * Stream source codes start at 0, unlike the frame type codes above, which start at 1.
     */
    public  static   final  int STREAM_TYPE_REAL=0;
    public  static   final  int STREAM_TYPE_PLAYBACK=1;
    public  static   final  int STREAM_TYPE_RECORD=2;

    /**
     * Command codes run from 1 upward, and 20 is not assigned between MSG_CMD_CHANGE_WIRELESS_MODE
     * and MSG_CMD_CHANGE_ISP_MODE.
     */
    public  static   final  int  MSG_CMD_SWITCH_CAMERA=1;       //切换相机
    public  static   final  int  MSG_CMD_SNAP=2;                //拍照
    public  static   final  int  MSG_CMD_SAVE_TAKE_PHOTO_PATH=3; //设置拍照存储路径


    public  static   final  int  MSG_CMD_CAMERA_FLIP=4;        //摄像头翻转
    public  static   final  int  MSG_CMD_RECORD_START=5;      //开始录像
    public  static   final  int  MSG_CMD_RECORD_STOP=6;       //停止录像

    public  static   final  int  MSG_CMD_PHOTO_LIST=7;        //拍照列表
    public  static   final  int  MSG_CMD_VIDEO_LIST=8;        //录像列表

    public  static   final  int  MSG_CMD_DELETE_FILE=9;       //删除文件
    public  static   final  int  MSG_CMD_DOWNLOAD_FILE=10;    //下载文件
    public  static   final  int  MSG_CMD_DOWNLOAD_STOP=11;    //停止下载


    public  static   final  int  MSG_CMD_SAVE_VIDEO_PATH=12;      //设置录像存储路径
    public  static   final  int  MSG_CMD_PLAYBACK_FILE=13;        //回放文件
    public  static   final  int  MSG_CMD_PLAYBACK_STOP=14;        //回放停止
    public  static   final  int  MSG_CMD_ORIENTATION_SWITCH=15;    //设置相机当前所在方向
    public  static   final  int  MSG_CMD_SDCARD_FORMAT=16;      //sd卡格式化
    public  static   final  int  MSG_CMD_CHANGE_TMP_CHANNEL=17;     //切换临时全景通道
    public  static   final  int  MSG_CMD_GET_CHANNEL_INFO=18;     //获取通道信息
    public  static   final  int  MSG_CMD_CHANGE_WIRELESS_MODE=19;   //切换无线模式
    public  static   final  int  MSG_CMD_CHANGE_ISP_MODE=21;   //切换ISP模式

    public  static   final  int  MSG_CMD_GET_WIFI_BOARD_VERSION=22;   //获取WIFI板子版本号
    public  static   final  int  MSG_CMD_GET_CAMERA_RESOLUTION=23;   //获取当前分辨率
    public  static   final  int  MSG_CMD_SET_CAMERA_RESOLUTION=24;    //设置分辨率

    /**
     * These two variants affect only recording on the phone, per their notes. They carry their own
     * codes 25 and 26, separate from MSG_CMD_RECORD_START and MSG_CMD_RECORD_STOP.
     */
    public  static   final  int  MSG_CMD_RECORD_START_ONLY_PHONE=25;   //只开启手机录像，不控制飞控
    public  static   final  int  MSG_CMD_RECORD_STOP_ONLY_PHONE=26;    //只停止手机录像，不控制飞控

    public  static   final  int  MSG_CMD_SET_PREVIEW_BPS=27;    //拉流过程中根据网络状况，设置流的码率

    /**
     * Preview quality levels 0 and 1 form a value space separate from the command codes.
     */
    public  static   final  int   MAIN_CAMERA_PREVIEW_NORMAL=0;       //普清
    public  static   final  int   MAIN_CAMERA_PREVIEW_HD=1;           //高清

    /**
     * Small reply codes 1 to 10 are declared out of numeric order: progress is 1, and channel list
     * 6 appears before change-channel 5. Lookups should therefore go by name.
     */
    public  static   final  int  MSG_RECV_CAMERA_FLIP_ACK=2;          //翻转响应
    public  static   final  int  MSG_RECV_CAMERA_SWITCH_ACK=3;        //切换相机响应
    public  static   final  int  MSG_RECV_SDCARD_FORMAT_ACK=4;        //格式化sd卡响应
    public  static   final  int  MSG_RECV_CHANNEL_LIST_INFO=6;         //通道信息
    public  static   final  int  MSG_RECV_CHANGE_CHANNEL_ACK=5;         //切换通道响应
    public  static   final  int  MSG_RECV_CHANGE_ISP_MODE_ACK=7;         //切换isp模式响应
    public  static   final  int  MSG_RECV_WIFI_BOARD_VER=8;            //获取到wifi版本号
    public  static   final  int  MSG_RECV_CAMERA_RESOLUTION_LIST=9;    //获取到分辨率列表
    public  static   final  int  MSG_RECV_USB_RELAY_BOARD_VER=10;    //获取USB传输板的版本号
    public  static   final  int  MSG_RECV_PHOTO_PROGRESS=1;           //拍照进度

    /**
     * From here replies use hexadecimal blocks: 0x100 for card and recording status, 0x110 for
     * deletion, 0x120 for list data, 0x130 for download, 0x200 for 4G mode and 0x300 for 4G info.
     */
    public  static   final  int  MSG_RECV_SDCARD_INFO=0x100;       //SD卡信息
    public  static   final  int  MSG_RECV_RECORD_START_NOCARD=0x101;  //录像失败，无卡
    public  static   final  int  MSG_RECV_RECORD_START=0x102;        //录像开始
    public  static   final  int  MSG_RECV_RECORD_STOP=0x103;         //录像停止
    public  static   final  int  MSG_RECV_RECORD_ERROR=0x104;        //录像错误
    public  static   final  int  MSG_RECV_RECORD_NOSPACE=0x105;      //录像空间不足
    public  static   final  int  MSG_RECV_RECORD_START_NOCONNECT=0x106;      //录像开始,飞控未连接上
    public  static   final  int  MSG_RECV_RECORD_STOP_NOCONNECT=0x107;      //录像停止,飞控未连接上
    public  static   final  int  MSG_RECV_STATUS_INFO=0x108;      //状态信息
    public  static   final  int  MSG_RECV_SN_INFO=0x109;    //SN信息
    public  static   final  int  MSG_RECV_CMD_NOT_SUPPORT_4G_MODE=0x200;    //当前模式为4G不支持指令

    public  static   final  int  MSG_RECV_4G_SNAP_NO_CARD=0x201;    //4G拍照失败，SD 卡不存在
    public  static   final  int  MSG_RECV_4G_SNAP_OK=0x202;          //4G 拍照成功
    public  static   final  int  MSG_RECV_4G_INFO=0x300;             //4G 拍照时 板子传回的信息

    public  static   final  int  MSG_RECV_VIDEO_LIST_DATA=0x120;       //视频列表
    public  static   final  int  MSG_RECV_PHOTO_LIST_DATA=0x121;       //图片列表

    public  static   final  int  MSG_RECV_VIDEO_LIST_DATA_ERROR=0x122;  //视频列表获取失败
    public  static   final  int  MSG_RECV_PHOTO_LIST_DATA_ERROR=0x123;  //图片列表获取失败

    public  static   final  int  MSG_RECV_DELETE_FILE_SUCCESS=0x110;    //删除文件成功
    /**
     * Derived from the success code, so the deletion results are 0x110, 0x111 and 0x112, and
     * moving the base moves all three.
     */
    public  static   final  int  MSG_RECV_DELETE_FILE_NOTEXISTS=MSG_RECV_DELETE_FILE_SUCCESS+1;    //删除文件不存在
    public  static   final  int  MSG_RECV_DELETE_FILE_ERROR=MSG_RECV_DELETE_FILE_SUCCESS+2;   //删除文件失败

    public  static   final  int  MSG_RECV_VIDEO_DOWNLOAD_START=0x130;                     //视频下载开始
    /**
     * Derived from the download base 0x130: error is 0x131, progress 0x132 and success 0x133.
     */
    public  static   final  int  MSG_RECV_VIDEO_DOWNLOAD_ERROR=MSG_RECV_VIDEO_DOWNLOAD_START+1;    //视频下载失败
    public  static   final  int  MSG_RECV_VIDEO_DOWNLOAD_PROGRESS=MSG_RECV_VIDEO_DOWNLOAD_START+2; //传输进度
    public  static   final  int  MSG_RECV_VIDEO_DOWNLOAD_SUCCESS=MSG_RECV_VIDEO_DOWNLOAD_START+3; //视频下载成功
    /**
     * An offset of 0x10 from the download base gives 0x140, which keeps playback progress clear of
     * the 0x130 to 0x133 download codes.
     */
    public  static   final  int  MSG_RECV_VIDEO_PLAYBACK_PROGRESS=MSG_RECV_VIDEO_DOWNLOAD_START+0x10; //视频回放进度


}
