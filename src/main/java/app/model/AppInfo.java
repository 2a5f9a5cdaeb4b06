/*
 * Plain holder for one app entry: id, category, package, title, activity name and an int of flags,
 * written through setters and read through getters.
 */
package app.model;

public class AppInfo {
    /**
     * category can only be written; no getter reads it back.
     */
    private String id,category, packageName , title  , activityName;
    private int flags ;

    public String getId() {
        // String.valueOf turns an unset id into the text "null", so this getter never returns
        // null.
        return String.valueOf(id);
    }

    public int getFlags() {
        return flags;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
