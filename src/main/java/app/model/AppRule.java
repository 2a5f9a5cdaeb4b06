package app.model;

/**
 * Time rule for one package or tool key: the limit in minutes, the used seconds, the period (0 day,
 * 1 week, 2 month), the count of periods passed and the note (a policy app's policy id; in the
 * settings, "limit seconds-used seconds"). The values are stored as given, with no check on range.
 */
public class AppRule {
    public String packageName, label ;
    private String note, ruleName;
    public int period , periodCount , limitMinutes , usedSeconds ;

    public int getPeriodCount() {
        return periodCount;
    }

    public int getLimitMinutes() {
        return limitMinutes;
    }

    public int getPeriod() {
        return period;
    }

    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }

    public int getUsedSeconds() {
        return usedSeconds;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPeriodCount(int periodCount) {
        this.periodCount = periodCount;
    }

    public void setLimitMinutes(int limitMinutes) {
        this.limitMinutes = limitMinutes;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * ruleName has no getter here.
     */
    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUsedSeconds(int usedSeconds) {
        this.usedSeconds = usedSeconds;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
