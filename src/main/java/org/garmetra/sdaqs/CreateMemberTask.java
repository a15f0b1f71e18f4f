package org.garmetra.sdaqs;

/**
 * Carries one member-creation request from MainActivity to a background run; all values are
 * captured at construction and never change, so a later edit of the form does not alter a queued
 * task.
 */
public final class CreateMemberTask implements MainActivity.Task {
    private final MainActivity activity;
    private final String text1;
    private final String text2;
    private final String text3;
    private final String text4;
    private final String text5;
    private final String text6;
    private final double amount;

    public CreateMemberTask(MainActivity activity, String text1, String text2, String text3, String text4, String text5, String text6, double amount) {
        this.activity = activity;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.amount = amount;
    }

    /**
     * Exceptions from doCreateMemberForSomeone are not caught here; they pass up to whatever runs
     * the task.
     */
    @Override
    public void run() throws Exception {
        // Background body of createMemberForSomeone
        activity.doCreateMemberForSomeone(text1, text2, text3, text4, text5, text6, amount);
    }
}
