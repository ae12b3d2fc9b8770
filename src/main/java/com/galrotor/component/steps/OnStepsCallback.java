/*
 * StepsManager.obtainSteps hands its filled StepsInfo to this single method.
 */
package com.galrotor.component.steps;

/**
 * Gets one StepsInfo per obtainSteps call, on the main thread.
 */
public interface OnStepsCallback {
    void onSteps(StepsInfo stepsInfo);
}
