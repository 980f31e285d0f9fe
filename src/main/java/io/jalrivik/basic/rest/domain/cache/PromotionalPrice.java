/*
 * Keeps a promotion's start and expiry exactly as the strings given, without parsing them; unlike
 * the types beside it, it is not a Realm object.
 */
package io.jalrivik.basic.rest.domain.cache;

/**
 * A promotion's period, as "yyyy-MM-dd'T'HH:mm:ss" in GMT.
 */
public class PromotionalPrice {

    private String startDate;
    private String expiryDate;

    public PromotionalPrice(String startDate, String expiryDate) {
        this.startDate = startDate;
        this.expiryDate = expiryDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
