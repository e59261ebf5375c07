/*
 * Stand-in for the FCT Schools updater window: the updater is another program, which the bootstrapper
 * loads from the lib/ folder of the newest update package. This one only tells that it started.
 */
package ru.soldetor.fct.schools.update;

import java.util.Arrays;

public class UpdaterWindow {

    public static void main(String[] args) {
        System.out.println("UpdaterWindow started with arguments " + Arrays.toString(args));
    }
}
