/*
 * Names a group and its kind and keeps its member count as a long that starts at 0 and accepts any
 * value, negative included.
 */
package app.records;

public class GroupRecord {
    long memberCount;
    String groupName;
    String groupKind;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public void setGroupKind(String groupKind) {
        this.groupKind = groupKind;
    }

}
