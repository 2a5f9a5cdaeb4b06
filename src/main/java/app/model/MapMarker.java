/*
 * Map marker data: a LatLng with a title and a snippet. title has no setter, so only code in the
 * same package can assign it.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

public class MapMarker {
    LatLng position ;
    String title , snippet ;

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
}
