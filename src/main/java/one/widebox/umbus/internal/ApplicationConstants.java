/*
 * Gathers the app's shared constants: the service URL template, the starting sync timestamp and
 * database version, numeric result and error codes, string keys for main-screen updates, and two
 * arrays of RectangleGeo test areas. Every member is static, so the values are read directly
 * without creating an instance. MyApplication.onCreate reads DEFAULT_LAST_UPDATE_TIME when it
 * seeds preferences on first start.
 */
package one.widebox.umbus.internal;

import one.widebox.umbus.entities.RectangleGeo;

public class ApplicationConstants {

    /**
     * Branches that test this static final literal are settled at compile time, so switching
     * between real and test data needs a rebuild.
     */
    public static final boolean IS_TEST = false; //是否是测试数据

    /**
     * The query string holds the literal tokens API_NAME and DEVICE_ID rather than concrete
     * values, so callers must swap in the API name and device ID before sending a request.
     */
    public static final String URL = "https://api.example/umbus/api/api?api_name=API_NAME&device_id=DEVICE_ID";

    /**
     * Written as the lastUpdateTime preference on first launch, in the yyyy-MM-dd HH:mm:ss form,
     * so readers of that preference get this timestamp instead of the "default" marker.
     */
    public static final String DEFAULT_LAST_UPDATE_TIME = "2015-01-01 00:00:00";
    public static final Integer DB_VERSION = 1;

    /**
     * Zero means success, and the other result codes (400, 502, 5001, 6001, 7001, 8001) are all
     * distinct, so one switch can tell every outcome apart.
     */
    public static final int REQUEST_SUCCESSFUL = 0;          //请求成功
    public static final int REQUEST_TIME_OUT = 400;          //请求超时
    public static final int NETWORK_ERROR = 502; //网络错误
    public static final int OUT_LATER_TIME = 180;         //出站的延迟时间
    public static final int ADDITIONAL = 1;



    /**
     * The server-side codes step by thousands, from 5001 to 8001, which keeps them clear of the
     * HTTP-like 400 and 502 values above.
     */
    public static final int APK_INVALID = 5001;     //apk不在有效期内
    public static final int SERVER_ERROR = 6001;     //服务器请求报错
    public static final int DEVICE_HAPPENED = 7001;  //该设备发生基准点修改
    public static final int CODE_REPEAT = 8001;      //同一辆车,一分钟内不出现相同的驾驶编码
    public static final int PERMISSION_REQUEST_CODE = 100;      //权限请求集合
    /**
     * Each MAIN_UPDATE value is a distinct string key, so code that matches on the old text stops
     * matching if a value is changed.
     */
    public static final String MAIN_UPDATE_CAR_NO = "Main_Update_CAR_NO";           //发车牌号
    public static final String MAIN_UPDATE_START_WORK_NO = "Main_Update_Start_Work_No";           //未开工
    public static final String MAIN_UPDATE_START_WORK_YES = "Main_Update_Start_Work_Yes";           //已开工
    public static final String MAIN_UPDATE_RECTANGLE_IN = "Main_Update_Rectangle_In";                    //站信息
    public static final String MAIN_UPDATE_RECTANGLE_OUT = "Main_Update_Rectangle_Out";                    //站信息
    public static final String MAIN_UPDATE_CAR_Toolbar = "Main_Update_CAR_Toolbar";  //ToolBar的title

    //简单的测试服务, 用于测试
    public static RectangleGeo[] TEST_RUN_GEO = {
            new RectangleGeo(1L, "白莲洞公交站", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(201L, "越野车", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(128L, "越野车", "22.124848", "113.546171", "22.256191", "113.598816", false),
            new RectangleGeo(119L, "越野车", "22.124848", "113.546171", "22.256191", "113.598816", false),
            new RectangleGeo(15587L, "小海豚", "22.12436271", "113.54632506", "22", "113",false),
            new RectangleGeo(55L, "越野车", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(6L, "前山", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(15701L, "原味汤粉", "22.12808311", "113.54646333", "22", "113", false),
            new RectangleGeo(7L, "test5", "21.01", "113.01", "113.01", "113", false),
            new RectangleGeo(15588L, "城市中心", "22.13412548", "113.54639401", "22", "113", false),
            new RectangleGeo(12L, "翰林院", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(16L, "翰林院", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(15702L, "牛肉食品", "22.13415973", "113.54354888", "22.256191", "113.598816", false),
            new RectangleGeo(17L, "翰林院", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(131L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(131L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(15589L, "福建名饺", "22.13208683", "113.54247516", "22.256191", "113.598816", false),
            new RectangleGeo(28L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(30L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(15703L, "浪漫海岸", "22.12912912", "113.54216873", "22", "113", false),
            new RectangleGeo(31L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(36L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(15590L, "几米咖啡", "22.12639524", "113.54312776", "22.256191", "113.598816", false),
            new RectangleGeo(37L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(41L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(15704L, "机场候机", "22.12319034", "113.54465095", "22", "113", false),
            new RectangleGeo(42L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(45L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
            new RectangleGeo(15705L, "艺术馆", "22.12310944", "113.54577555", "22.256191", "113.598816", false),
            new RectangleGeo(46L, "中山亭", "21.01", "113.01", "22.256191", "113.598816", false),
    };


    /**
     * Four station areas with ids 10001 to 10004, all sharing the same second corner (22.256191,
     * 113.598816) and all with arrivals set to false.
     */
    public static RectangleGeo[] TEST_STATION_GEO = {
            new RectangleGeo(10001L, "小海豚", "22.25601963139263", "113.59842225707334", "22.256191", "113.598816", false),
            new RectangleGeo(10002L, "城市中心", "22.254314841711608", "113.595503494375", "22.256191", "113.598816", false),
            new RectangleGeo(10003L, "福建名饺", "22.250301642237304", "113.59824691091598", "22.256191", "113.598816", false),
            new RectangleGeo(10004L, "几米咖啡", "22.25228004015406", "113.600281627287", "22.256191", "113.598816", false),

    };
}
