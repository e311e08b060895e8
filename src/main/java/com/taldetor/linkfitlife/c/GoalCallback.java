package com.taldetor.linkfitlife.c;

public interface GoalCallback {
    void getGoal(int data);
    void setGoalCallback();
}
