/*
 * Delivers the current goal as an int and confirms when setting a goal succeeds.
 */
package com.taldetor.linkfitlife.callback;

public interface GoalCallback {
    void getGoal(int data);
    void setGoalCallback();
}
