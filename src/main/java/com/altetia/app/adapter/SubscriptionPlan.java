/*
 * Holds one subscription offer: a duration label, a saving percentage and a description that stays
 * null until setDescription is called.
 */
package com.altetia.app.adapter;

public class SubscriptionPlan {
  private String duration;
  private int savingPercent;
  private String description;

  public SubscriptionPlan(String duration, int savingPercent) {
    this.duration = duration;
    this.savingPercent = savingPercent;
  }

  public void setDescription(String desc) {
      description = desc;
  }
  public String getDescription() {
    return description;
  }

  public String getDuration() {
    return duration;
  }

  public String getSavingText() {
    // A saving percent of 20 yields "You save 20%".
    return "You save " + savingPercent + "%";
  }
}
