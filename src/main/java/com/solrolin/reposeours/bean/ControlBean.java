/*
 * Serializable holder of two int arrays, accelerate and Slow_down; each setter stores the array
 * reference it is given and each getter returns that reference, so callers share the arrays.
 */
package com.solrolin.reposeours.bean;

import java.io.Serializable;

public class ControlBean implements Serializable {
    private int[] accelerate;
    private int[] Slow_down;

    public int[] getAccelerate() {
        return accelerate;
    }

    public void setAccelerate(int[] accelerate) {
        this.accelerate = accelerate;
    }

    public int[] getSlow_down() {
        return Slow_down;
    }

    public void setSlow_down(int[] slow_down) {
        Slow_down = slow_down;
    }
}
