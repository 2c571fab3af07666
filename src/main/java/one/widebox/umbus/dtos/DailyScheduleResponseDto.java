package one.widebox.umbus.dtos;

/**
 * A shift of listDailySchedule's answer; time is "yyyy-MM-dd HH:mm:ss".
 */
public class DailyScheduleResponseDto {
    private String no;
    private String time;

    public String getNo() {
        return no;
    }

    public String getTime() {
        return time;
    }
}
