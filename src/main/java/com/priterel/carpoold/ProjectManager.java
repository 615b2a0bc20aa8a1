/*
 * Holds the app-wide user type, set once when the single eagerly built instance is created, and
 * reports whether that type is driver or passenger.
 */
package com.priterel.carpoold;

public class ProjectManager {
    public static final int USER_DRIVER = 0;
    public static final int USER_PASSENGER = 1;

    private final int USER_TYPE;

    /**
     * Created at class load, so every getInstance call returns this same object.
     */
    private static final ProjectManager ourInstance = new ProjectManager();

    public static ProjectManager getInstance() {
        return ourInstance;
    }

    private ProjectManager() {
        // Both literals are equal, so USER_TYPE is always USER_DRIVER and isUserForPassenger
        // returns false.
        if("driver".equals("driver")) {
            this.USER_TYPE = USER_DRIVER;
        } else if ("driver".equals("passenger")) {
            this.USER_TYPE = USER_PASSENGER;
        } else {
            this.USER_TYPE = USER_DRIVER;
        }
    }

    public boolean isUserForDriver() {
        return this.USER_TYPE == USER_DRIVER;
    }

    public boolean isUserForPassenger() {
        return this.USER_TYPE == USER_PASSENGER;
    }
}
