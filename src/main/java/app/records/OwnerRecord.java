/*
 * Keeps an owner's name, phone, email and a long since value. All fields are package-private and
 * are written only through setters that do no checking.
 */
package app.records;

public class OwnerRecord {
    String phone;
    long since;
    String name;
    String email;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSince(long since) {
        this.since = since;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
