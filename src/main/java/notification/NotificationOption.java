package notification;

/**
 * One notification switch from app/notification/options: its title, the name it is posted under
 * and the user's current value.
 */
public class NotificationOption {

    public final String title;

    public final String postName;

    public final boolean userValue;

    public NotificationOption(String title, String postName, boolean userValue) {
        this.title = title;
        this.postName = postName;
        this.userValue = userValue;
    }

    public String getTitle() {
        return title;
    }

    public String getPostName() {
        return postName;
    }

    public boolean getUserValue() {
        return userValue;
    }
}
