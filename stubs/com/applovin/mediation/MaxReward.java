/* Stand-in for AppLovin MAX's MaxReward: what the user earned. */
package com.applovin.mediation;

public class MaxReward {
    final String label;
    final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }
}
