/*
 * Holds the details for creating a member on someone's behalf so they can be handed over later as
 * a MainActivity task; run passes each stored value unchanged to the activity's
 * doCreateMemberForSomeone.
 */
package org.garmetra.sdaqs;

public final class CreateMemberTask implements MainActivity.Task {
    private final MainActivity activity;
    private final String name;
    private final String mobile;
    private final String email;
    private final String district;
    private final String password;
    private final String frequency;
    private final double amount;

    /**
     * Nothing is checked here, so null or empty fields reach the activity exactly as given.
     */
    public CreateMemberTask(MainActivity activity, String name, String mobile, String email, String district, String password, String frequency, double amount) {
        this.activity = activity;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.district = district;
        this.password = password;
        this.frequency = frequency;
        this.amount = amount;
    }

    /**
     * Any exception from the activity call propagates out of run.
     */
    @Override
    public void run() throws Exception {
        // Background body of createMemberForSomeone
        activity.doCreateMemberForSomeone(name, mobile, email, district, password, frequency, amount);
    }
}
