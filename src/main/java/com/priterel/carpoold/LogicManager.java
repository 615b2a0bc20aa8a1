/*
 * Eager singleton that builds chat account names by joining a prefix, a driver part and a
 * passenger part: "d" for the driver side, "c" for the passenger side. It picks the own name or
 * the contact name from the user role reported by ProjectManager, and every account shares one
 * password constant.
 */
package com.priterel.carpoold;

public class LogicManager {

    public static final String IMChatPassword = "IMCHAT_PASSWORD_PLACEHOLDER";

    private static final LogicManager ourInstance = new LogicManager();

    public static LogicManager getInstance() {
        return ourInstance;
    }

    private LogicManager() {

    }

    /* 드라이버 계정 */
    public String imchat_driverNameFormat(String drvA, String psrA) {
        return "d" + drvA + psrA;
    }
    /* 승객 계정 */
    public String imchat_passengerNameFormat(String drvA, String psrA) {
        return "c" + drvA + psrA;
    }
    /* 채팅에서 나의 계정 */
    public String imchat_userNameFormat(String drvA, String psrA) {
        // The own name follows the current role and the contact name the opposite one. For
        // example, a driver with drvA "7" and psrA "9" is "d79" and chats with "c79". A user who
        // is neither role gets an empty string.
        if( ProjectManager.getInstance().isUserForDriver() ){
            return imchat_driverNameFormat(drvA, psrA);
        }
        else if( ProjectManager.getInstance().isUserForPassenger() ){
            return imchat_passengerNameFormat(drvA, psrA);
        }
        return "";
    }
    /* 채팅에서 상대의 계정 */
    public String imchat_contactNameFormat(String drvA, String psrA) {
        if( ProjectManager.getInstance().isUserForDriver() ){
            return imchat_passengerNameFormat(drvA, psrA);
        }
        else if( ProjectManager.getInstance().isUserForPassenger() ){
            return imchat_driverNameFormat(drvA, psrA);
        }
        return "";
    }

    /* 채팅 계정 비밀번호 */
    public String imchat_password() {
        return IMChatPassword;
    }
}
