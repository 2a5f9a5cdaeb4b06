package app.model;

import java.util.HashMap;
import java.util.List;

/**
 * A keyed group of app rules. weekdayRule has a setter but no getter. rules and rulesByName are
 * held separately and not kept in sync.
 */
public class ScheduleGroup {
    public String key;
    public AppRule defaultRule, weekendRule, weekdayRule, holidayRule, emergencyRule;
    public List<AppRule> rules;
    public HashMap<String, AppRule> rulesByName;
    public String title, description, ownerName;

    public String getTitle() {
        return title;
    }

    public HashMap<String, AppRule> getRulesByName() {
        return rulesByName;
    }

    public AppRule getEmergencyRule() {
        return emergencyRule;
    }

    public AppRule getWeekendRule() {
        return weekendRule;
    }

    public AppRule getHolidayRule() {
        return holidayRule;
    }

    public AppRule getDefaultRule() {
        return defaultRule;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRulesByName(HashMap<String, AppRule> rulesByName) {
        this.rulesByName = rulesByName;
    }

    public void setEmergencyRule(AppRule emergencyRule) {
        this.emergencyRule = emergencyRule;
    }

    public void setWeekendRule(AppRule weekendRule) {
        this.weekendRule = weekendRule;
    }

    public void setWeekdayRule(AppRule weekdayRule) {
        this.weekdayRule = weekdayRule;
    }

    public void setHolidayRule(AppRule holidayRule) {
        this.holidayRule = holidayRule;
    }

    public void setRules(List<AppRule> rules) {
        this.rules = rules;
    }

    public void setDefaultRule(AppRule defaultRule) {
        this.defaultRule = defaultRule;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
