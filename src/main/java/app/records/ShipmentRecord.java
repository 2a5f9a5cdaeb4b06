/*
 * Tracks a shipment by carrier, tracking code, destination and status strings plus a long sentAt
 * value. Each setter overwrites its field. Status is free text, and no fixed set of values is
 * enforced here.
 */
package app.records;

public class ShipmentRecord {
    String carrier;
    String trackingCode;
    String status;
    long sentAt;
    String destination;

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

}
