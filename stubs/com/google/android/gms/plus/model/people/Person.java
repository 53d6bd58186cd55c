// Stand-in for Google Play services Plus' Person (com.google.android.gms.plus.model.people, not served).
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
