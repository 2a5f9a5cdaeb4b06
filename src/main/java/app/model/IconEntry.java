/*
 * Holder that pairs a name and a bitmap icon with a count, a device identity and an AppSource.
 * count and info are write-only: they have setters but no getters.
 */
package app.model;

import android.graphics.Bitmap;

public class IconEntry {
    private String name ;
    private Bitmap icon ;
    private int count ;
    private DeviceIdentity info ;
    private AppSource source ;

    public Bitmap getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public AppSource getSource() {
        return source;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInfo(DeviceIdentity info) {
        this.info = info;
    }

    public void setSource(AppSource source) {
        this.source = source;
    }
}
