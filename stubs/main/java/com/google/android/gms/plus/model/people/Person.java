// Stand-in for Google+'s Person: the profile of the signed-in user.
package com.google.android.gms.plus.model.people;

public class Person {

    private final String displayName;
    private final int gender;
    private final String birthday;
    private final Image image;

    public Person(String displayName, int gender, String birthday, Image image) {
        this.displayName = displayName;
        this.gender = gender;
        this.birthday = birthday;
        this.image = image;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 0 is male, 1 is female.
     */
    public int getGender() {
        return gender;
    }

    /**
     * As yyyy-MM-dd.
     */
    public String getBirthday() {
        return birthday;
    }

    public Image getImage() {
        return image;
    }

    public static class Image {

        private final String url;

        public Image(String url) {
            this.url = url;
        }

        /**
         * Null when the person has no picture.
         */
        public String getUrl() {
            return url;
        }
    }
}
