package app.common;

/**
 * Services whose web page is opened at a fixed address instead of the one PathJump answers,
 * by their service id (ids below zero: no service list names them).
 */
public enum MenuItemType {
    NIGHT_CHECK_IN("-2001"),
    ACTIVITY_CHECK_IN("-2002"),
    LESSONS_INFO("-2003"),
    REPAIR_REPORT("-2004");

    private final String code;

    MenuItemType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
