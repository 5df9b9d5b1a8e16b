/*
 * Describes a user account with a plan type, expiry date, email and name, offering read access and
 * a premium check.
 */
package com.altetia.app.util;

import java.util.Date;

public class Account {
  private PlanType type;
  private Date expiryDate;
  private String email;
  private String name;

  public Date getExpiryDate() {
    return expiryDate;
  }

  public String getEmail() {
    return email;
  }

  public String getName() {
    return name;
  }

  public PlanType getType() {
    return type;
  }

  public boolean isPremium() {
    // A null type yields false, so only an explicit PREMIUM plan counts as premium.
    return getType() == PlanType.PREMIUM;
  }

  public enum PlanType {
    TRIAL("Trial"),
    PREMIUM("Premium");

    private final String name;

    private PlanType(String s) {
      name = s;
    }

    public String toString() {
      // Returns the display label, e.g. "Trial" for TRIAL.
      return this.name;
    }
  }
}
